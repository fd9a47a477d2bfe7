/*
 * Wraps Firebase Analytics in a lazily created singleton and logs three kinds of event, each as a
 * Bundle of string parameters. Callers get the instance through getInstance and then call a track
 * method. Each track method builds its parameters and logs them under a fixed event name:
 * streaming_player, podcast or podcast_player.
 */
package com.quarotor.branded.helper;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.quarotor.branded.model.Podcast;
import com.quarotor.branded.model.PodcastPlaylist;

public class Analytics {
    public enum PodcastPlayerEvent {
        AUDIO_PAUSE, AUDIO_PLAYBACK
    }

    /**
     * Created by the first getInstance call and reused for the life of the process.
     */
    private static Analytics instance;
    private final FirebaseAnalytics firebaseAnalytics;

    private Analytics(Context context) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    public static Analytics getInstance(Context context) {
        if (instance == null) {
            // Only the first caller's context is used; later calls return the same instance
            // whatever context they pass.
            instance = new Analytics(context.getApplicationContext());
        }
        return instance;
    }

    public void trackFirebaseStreamingPlayerEvent(String action, String source, Context context) {
        Bundle params = new Bundle();
        params.putString("action", action);
        params.putString("source", source);
        firebaseAnalytics.logEvent("streaming_player", params);
    }

    public void trackFirebasePodcastEvent(String action, Podcast podcast, PodcastPlaylist playlist, Context context) {
        Bundle params = new Bundle();
        params.putString("action", action);
        // podcast must be non-null, because its title is read directly.
        params.putString("podcast", podcast.getTitle());
        // The playlist is optional: with null the bundle carries only action and podcast.
        if (playlist != null) {
            params.putString("playlist", playlist.getTitle());
        }
        firebaseAnalytics.logEvent("podcast", params);
    }

    public void trackFirebasePodcastPlayerEvent(PodcastPlayerEvent event, String source, Podcast podcast, Context context) {
        Bundle params = new Bundle();
        // The enum constant's name is logged as it stands, e.g. AUDIO_PAUSE.
        params.putString("action", event.name());
        params.putString("source", source);
        params.putString("podcast", podcast.getTitle());
        firebaseAnalytics.logEvent("podcast_player", params);
    }
}
