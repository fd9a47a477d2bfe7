/*
 * Robolectric tests of AndroidAutoService as the car reaches it through CarHost. They cover the
 * browse tree for the standard and the Radiopup build, how play requests and transport controls
 * become start commands for StreamService or PodcastService, media buttons, the published playback
 * state and the single shared session. Each test sets application flags and Realm rows and
 * triggers a session callback. It then reads the started command with started and the Firebase
 * events with tracked, both of which consume what they return. Realm and the application carry
 * over within a test, so each step depends on the ones before it.
 */
package com.quarotor.branded.service;

import static android.support.v4.media.session.PlaybackStateCompat.*;
import static android.view.KeyEvent.*;
import static com.quarotor.branded.CarHost.started;
import static com.quarotor.branded.CarHost.tracked;
import static org.junit.Assert.*;

import android.app.UiModeManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;

import com.quarotor.branded.BrandedApplication;
import com.quarotor.branded.CarHost;
import com.quarotor.branded.helper.StationManager;
import com.quarotor.branded.helper.Utility;
import com.quarotor.branded.model.Podcast;
import com.quarotor.branded.model.PodcastPlaylist;
import com.quarotor.branded.model.Station;

import io.realm.Realm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AndroidAutoServiceTest {
    private final BrandedApplication app = BrandedApplication.getContext();
    /**
     * Seeds the rows that the service queries when the car browses.
     */
    private final Realm realm = Realm.getDefaultInstance();

    /** The Radiopup build, whose bool is_radiopup is true. */
    @Implements(Utility.class)
    public static class RadiopupBuild {
        /**
         * Replaces Utility.isRadiopup in tests that list this shadow in Config; the helper package
         * must be listed in instrumentedPackages so Robolectric can intercept the call.
         */
        @Implementation
        public static boolean isRadiopup() {
            return true;
        }
    }

    /**
     * Builds an ACTION_MEDIA_BUTTON intent that carries a KeyEvent, e.g. button(ACTION_DOWN,
     * KEYCODE_MEDIA_PLAY) is a press of the play key.
     */
    private static Intent button(int action, int keyCode) {
        return new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, keyCode));
    }

    @Test
    public void stationTreeListsLiveAndPodcastPlaylistsUnderTheRoot() {
        CarHost car = new CarHost();
        assertEquals("rootMediaId", car.browser.getRoot());
        // With no podcast rows the root offers only the live stream.
        assertEquals(List.of("Listen Live>listenLiveMediaId"), car.children("rootMediaId"));
        realm.insert(new PodcastPlaylist("news", "News"));
        realm.insert(new PodcastPlaylist("drive", "Drive"));
        realm.insert(new Podcast("n1", "Monday", "http://localhost/n1", "news"));
        // After the inserts, the same CarHost subscribes to the root again and also sees the
        // Podcasts folder.
        assertEquals(List.of("Listen Live>listenLiveMediaId", "Podcasts/podcastsMediaId"), car.children("rootMediaId"));
        // Playlists are expected in title order, Drive before News, although they were inserted
        // the other way round.
        assertEquals(List.of("Drive/drive", "News/news"), car.children("podcastsMediaId"));
        // Only n1 belongs to news.
        assertEquals(List.of("Monday>n1"), car.children("news"));
    }

    /**
     * Stations are inserted before CarHost is built and the Radiopup shadow is active, so the root
     * shows market, genre and favourites folders instead of Listen Live.
     */
    @Test
    @Config(instrumentedPackages = "com.quarotor.branded.helper", shadows = RadiopupBuild.class)
    public void radiopupTreeListsStationsAndPlaysTheChosenOne() {
        realm.insert(new Station("Hits", "http://localhost/hits", "Duluth", "Rock", true));
        realm.insert(new Station("Talk", "http://localhost/talk", "Duluth", "News", false));
        CarHost car = new CarHost();
        assertEquals(List.of("Browse A-Z/marketsMediaId", "Genres/genresMediaId", "Favorites/favoritesMediaId"), car.children("rootMediaId"));
        // Markets come from the markets string-array resource, not from stations, so Minneapolis
        // and St. Cloud appear with no stations in them.
        assertEquals(List.of("Duluth/Duluth", "Minneapolis/Minneapolis", "St. Cloud/St. Cloud"), car.children("marketsMediaId"));
        // Duluth matches both stations by market, News matches Talk by genre, and favourites hold
        // only Hits.
        assertEquals(List.of("Hits>http://localhost/hits", "Talk>http://localhost/talk"), car.children("Duluth"));
        assertEquals(List.of("Talk>http://localhost/talk"), car.children("News"));
        assertEquals(List.of("Hits>http://localhost/hits"), car.children("favoritesMediaId"));
        // A station's mediaId is its stream URL, so playing it saves that URL for StreamService to
        // load.
        car.session.onPlayFromMediaId("http://localhost/talk", null);
        assertEquals("StreamService ACTION_PLAYER_PLAY", started());
        // The saved URL now takes the place of the default stream for later live plays.
        assertEquals("http://localhost/talk", StationManager.getStreamUrl());
    }

    @Test
    public void playFromMediaIdStartsLiveOrTheChosenPodcast() {
        realm.insert(new Podcast("n1", "Monday", "http://localhost/n1", "news"));
        MediaSessionCompat.Callback session = new CarHost().session;
        // listenLiveMediaId starts the live stream.
        session.onPlayFromMediaId("listenLiveMediaId", null);
        assertEquals("StreamService ACTION_PLAYER_PLAY", started());
        session.onPlayFromMediaId("n1", null);
        // A podcastId starts PodcastService with PLAY_REMOTE, which loads a new player, after that
        // podcast has been selected in the application.
        assertEquals("PodcastService ACTION_PLAYER_PLAY_REMOTE", started());
        assertEquals("Monday", app.getSelectedPodcast().getTitle());
        session.onPlayFromMediaId("unknown", null);
        // An id that matches neither live nor any podcast starts nothing.
        assertNull(started());
    }

    @Test
    public void transportControlsGoToTheCurrentPlayer() {
        MediaSessionCompat.Callback session = new CarHost().session;
        // Pausing while nothing plays starts nothing.
        session.onPause();
        assertNull(started());
        // currentPlayer starts as LISTENLIVE, so play goes to the stream.
        session.onPlay();
        assertEquals("StreamService ACTION_PLAYER_PLAY", started());
        // The flags are set by hand because StreamService is started but never run here.
        app.setPlaying(true);
        session.onStop();
        assertEquals("StreamService ACTION_PLAYER_STOP", started());
        // Outside car mode these controls log nothing; once enableCarMode below has run, the pause
        // is logged with source android auto.
        assertTrue(tracked().isEmpty());

        app.setCurrentPlayer(BrandedApplication.PlayerType.PODCASTS);
        app.setPodcastPlaying(true);
        app.getSystemService(UiModeManager.class).enableCarMode(0);
        // In podcast mode a search sends PLAY rather than PLAY_REMOTE, so a player that is already
        // loaded resumes.
        session.onPlayFromSearch("news", null);
        assertEquals("PodcastService ACTION_PLAYER_PLAY", started());
        session.onPause();
        assertEquals("PodcastService ACTION_PLAYER_STOP", started());
        // Index 1 is expected to be the pause, logged as a streaming_player event.
        assertEquals("streaming_player Bundle[{action=pause, source=android auto}]", tracked().get(1));
        // The custom actions map to PodcastService's 30-second seeks.
        session.onCustomAction("jumpBack30", null);
        assertEquals("PodcastService ACTION_PLAYER_BACKWARD", started());
        session.onCustomAction("jumpForward30", null);
        assertEquals("PodcastService ACTION_PLAYER_FORWARD", started());
    }

    @Test
    public void mediaButtonKeyDownsPlayPauseAndToggle() {
        MediaSessionCompat.Callback session = new CarHost().session;
        // Only ACTION_DOWN of play or play-pause on an ACTION_MEDIA_BUTTON intent is handled and
        // returns true; key up, other keys and other intent actions return false and start
        // nothing.
        assertTrue(session.onMediaButtonEvent(button(ACTION_DOWN, KEYCODE_MEDIA_PLAY)));
        assertEquals("StreamService ACTION_PLAYER_PLAY", started());
        assertFalse(session.onMediaButtonEvent(button(ACTION_UP, KEYCODE_MEDIA_PLAY_PAUSE)));
        assertFalse(session.onMediaButtonEvent(button(ACTION_DOWN, KEYCODE_MEDIA_NEXT)));
        assertFalse(session.onMediaButtonEvent(button(ACTION_DOWN, KEYCODE_MEDIA_PLAY).setAction("other")));
        assertNull(started());
        app.setPlaying(true);
        // Play-pause toggles on the playing flag: with live playing it stops the stream and logs a
        // pause with source lock screen.
        assertTrue(session.onMediaButtonEvent(button(ACTION_DOWN, KEYCODE_MEDIA_PLAY_PAUSE)));
        assertEquals("StreamService ACTION_PLAYER_STOP", started());
        assertEquals(List.of("streaming_player Bundle[{action=pause, source=lock screen}]"), tracked());
        app.setPlaying(false);
        app.setCurrentPlayer(BrandedApplication.PlayerType.PODCASTS);
        app.setPodcastPlaying(true);
        // In podcast mode the same key stops the podcast player instead.
        session.onMediaButtonEvent(button(ACTION_DOWN, KEYCODE_MEDIA_PLAY_PAUSE));
        assertEquals("PodcastService ACTION_PLAYER_STOP", started());
    }

    @Test
    public void playAndPauseShowInThePlaybackState() {
        CarHost car = new CarHost();
        // A controller on the browser's session token reads what the session published.
        MediaControllerCompat controller = new MediaControllerCompat(app, car.browser.getSessionToken());
        // onPlay is expected to publish STATE_PLAYING with pause as the only action, and onPause
        // to publish STATE_STOPPED with only play.
        car.session.onPlay();
        PlaybackStateCompat state = controller.getPlaybackState();
        assertEquals(STATE_PLAYING, state.getState());
        assertEquals(ACTION_PAUSE, state.getActions());
        car.session.onPause();
        state = controller.getPlaybackState();
        assertEquals(STATE_STOPPED, state.getState());
        assertEquals(ACTION_PLAY, state.getActions());
    }

    @Test
    public void mediaButtonBroadcastsWithAKeyEventAreAborted() {
        List<Intent> reached = new ArrayList<>();
        IntentFilter lower = new IntentFilter(Intent.ACTION_MEDIA_BUTTON);
        // Priority -1 ranks this receiver below receivers at the default priority 0, so it gets an
        // ordered broadcast only if the receivers before it let it pass.
        lower.setPriority(-1);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                reached.add(intent);
            }
        }, lower, Context.RECEIVER_EXPORTED);
        app.sendOrderedBroadcast(button(ACTION_DOWN, KEYCODE_MEDIA_PLAY), null);
        CarHost.idle();
        app.sendOrderedBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON), null);
        CarHost.idle();
        // Only the intent without a key event reached the lower receiver, so the one with a key
        // event was aborted before it got there.
        assertEquals(1, reached.size());
        assertFalse(reached.get(0).hasExtra(Intent.EXTRA_KEY_EVENT));
    }

    @Test
    public void aRecreatedServiceKeepsTheOneSession() {
        AndroidAutoService first = Robolectric.buildService(AndroidAutoService.class).create().get();
        AndroidAutoService second = Robolectric.buildService(AndroidAutoService.class).create().get();
        assertSame(first.mSession, second.mSession);
        assertEquals(app.getmSession().getSessionToken(), second.getSessionToken());
    }
}
