/*
 * Robolectric tests of the two notification button receivers and of Analytics. Each tap sends a
 * BROADCAST_PLAYER_ action straight to one receiver and reports which service command it started.
 * The tests then check the Firebase events that the taps logged. Application state and the default
 * Realm carry over between the steps of a test, so order matters within it.
 */
package com.quarotor.branded.receiver;

import static com.quarotor.branded.CarHost.started;
import static com.quarotor.branded.CarHost.tracked;
import static org.junit.Assert.*;

import android.content.Intent;

import com.quarotor.branded.BrandedApplication;
import com.quarotor.branded.helper.Analytics;
import com.quarotor.branded.model.Podcast;
import com.quarotor.branded.model.PodcastPlaylist;

import io.realm.Realm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
    /**
     * Captured at construction, after Robolectric has created the application, so getContext is
     * already set.
     */
    private final BrandedApplication app = BrandedApplication.getContext();
    /**
     * Inserted only partway through the podcast test, so its first tap runs with no podcast
     * stored.
     */
    private final Podcast podcast = new Podcast("1", "Monday", "http://localhost/1.mp3", "news");

    private String tap(String action, Class<?> receiver) {
        // setClass makes the broadcast explicit, so only the named receiver gets it; started
        // drains the looper so the receiver runs before the check.
        app.sendBroadcast(new Intent("com.quarotor.minnesotasnewcountry.BROADCAST_PLAYER_" + action).setClass(app, receiver));
        return started();
    }

    @Test
    public void liveButtonsStartStreamService() {
        assertEquals("StreamService ACTION_PLAYER_STOP", tap("STOP", NotificationPlayerBroadcastReceiver.class));
        assertEquals("StreamService ACTION_PLAYER_PLAY", tap("PLAY", NotificationPlayerBroadcastReceiver.class));
        // An unhandled action starts nothing, and the count of 2 expects one event for each of the
        // two handled taps.
        assertNull(tap("OTHER", NotificationPlayerBroadcastReceiver.class));
        assertEquals(2, tracked().size());
    }

    @Test
    public void podcastButtonsActOnlyWithASelectedPodcast() {
        // With no stored, selected podcast the receiver starts no service.
        assertNull(tap("PLAY", NotificationPodcastPlayerBroadcastReceiver.class));
        Realm.getDefaultInstance().insert(podcast);
        // The podcast is selected by URL, which is how getSelectedPodcast queries Realm.
        app.setSelectedPodcastURL(podcast.getPodcastURL());
        assertEquals("PodcastService ACTION_PLAYER_STOP", tap("STOP", NotificationPodcastPlayerBroadcastReceiver.class));
        assertEquals("PodcastService ACTION_PLAYER_PLAY", tap("PLAY", NotificationPodcastPlayerBroadcastReceiver.class));
        List<String> events = tracked();
        // Each handled tap is expected to log two events with the player event second: index 1,
        // from STOP, carries AUDIO_PAUSE, and index 3, from PLAY, carries AUDIO_PLAYBACK.
        assertTrue(events.size() == 4 && events.get(1).contains("AUDIO_PAUSE") && events.get(3).contains("AUDIO_PLAYBACK"));
    }

    @Test
    public void eachTrackedEventReachesFirebaseWithItsParameters() {
        Analytics.getInstance(app).trackFirebaseStreamingPlayerEvent("play", "lock screen", app);
        Analytics.getInstance(app).trackFirebasePodcastEvent("pause", podcast, new PodcastPlaylist("news", "News"), app);
        Analytics.getInstance(app).trackFirebasePodcastPlayerEvent(Analytics.PodcastPlayerEvent.AUDIO_PLAYBACK, "lock screen", podcast, app);
        // Each expected string is the event name followed by its parameter bundle; the
        // podcast_player action is the enum constant's name.
        assertEquals(List.of("streaming_player Bundle[{action=play, source=lock screen}]",
                "podcast Bundle[{action=pause, podcast=Monday, playlist=News}]",
                "podcast_player Bundle[{action=AUDIO_PLAYBACK, source=lock screen, podcast=Monday}]"), tracked());
    }
}
