/*
 * Holds the app-wide playback state that the player services and the media session share: which
 * player is current, whether live or podcast audio is playing, and the URL of the chosen podcast.
 * onCreate stores the instance in a static field and initialises Realm, so getContext and every
 * Realm use are valid only after the platform has created the application. Services write the
 * flags after each command, and getSelectedPodcast turns the stored URL into a Podcast row with a
 * Realm query.
 */
package com.quarotor.branded;

import android.app.Application;
import android.support.v4.media.session.MediaSessionCompat;

import com.quarotor.branded.model.Podcast;

import io.realm.Realm;

public class BrandedApplication extends Application {
    public enum PlayerType {
        LISTENLIVE, PODCASTS
    }

    /**
     * Set in onCreate and null before then, so static helpers that call getContext must run after
     * the application exists.
     */
    private static BrandedApplication context;

    private MediaSessionCompat mSession;
    /**
     * Starts as LISTENLIVE, so transport commands sent before any podcast has played go to the
     * live stream.
     */
    private PlayerType currentPlayer = PlayerType.LISTENLIVE;
    private boolean playing;
    private boolean podcastPlaying;
    /**
     * Null until a podcast is chosen.
     */
    private String selectedPodcastURL;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        // Must come before any Realm.getDefaultInstance call, such as the one in
        // getSelectedPodcast.
        Realm.init(this);
    }

    public static BrandedApplication getContext() {
        return context;
    }

    public MediaSessionCompat getmSession() {
        return mSession;
    }

    public void setmSession(MediaSessionCompat mSession) {
        this.mSession = mSession;
    }

    public PlayerType getCurrentPlayer() {
        return currentPlayer;
    }

    public void setCurrentPlayer(PlayerType currentPlayer) {
        this.currentPlayer = currentPlayer;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public boolean isPodcastPlaying() {
        return podcastPlaying;
    }

    public void setPodcastPlaying(boolean podcastPlaying) {
        this.podcastPlaying = podcastPlaying;
    }

    public void setSelectedPodcastURL(String selectedPodcastURL) {
        this.selectedPodcastURL = selectedPodcastURL;
    }

    // The selected podcast is the stored one with the selected URL, or null when there is none.
    public Podcast getSelectedPodcast() {
        // The result is a live Realm object tied to the calling thread's Realm instance.
        return Realm.getDefaultInstance().where(Podcast.class).equalTo("podcastURL", selectedPodcastURL).findFirst();
    }
}
