/*
 * Robolectric tests that drive StreamService and PodcastService with ACTION_PLAYER_ start
 * commands, then check the service's MediaPlayer, the first button of its foreground notification
 * and the application's player flags. Each URL a test will play must first be registered with
 * serve so that ShadowMediaPlayer can prepare it. The podcast test also puts a Podcast into the
 * in-memory Realm store and selects its URL before PLAY can find anything.
 */
package com.quarotor.branded.service;

import static com.quarotor.branded.CarHost.idle;
import static com.quarotor.branded.CarHost.started;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaPlayer.State.END;
import static org.robolectric.shadows.ShadowMediaPlayer.State.PAUSED;
import static org.robolectric.shadows.ShadowMediaPlayer.State.STARTED;

import android.app.Notification;
import android.content.Intent;
import android.media.MediaPlayer;

import com.quarotor.branded.BrandedApplication;
import com.quarotor.branded.helper.StationManager;
import com.quarotor.branded.model.Podcast;

import io.realm.Realm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PlayersTest {
    private final BrandedApplication app = BrandedApplication.getContext();

    /**
     * Builds the action from a fixed prefix and sends it as start id 1, then reads the service's
     * player field after idle(), so the result may be null, as it is after STOP on the stream.
     */
    private static <T extends PlayerService> MediaPlayer command(ServiceController<T> service, String action) {
        service.withIntent(new Intent("com.quarotor.minnesotasnewcountry.ACTION_PLAYER_" + action)).startCommand(0, 1);
        idle();
        return service.get().player;
    }

    /**
     * The first action is the play/pause toggle, whose title reads "Pause" while playing and
     * "Play" otherwise.
     */
    private static Notification.Action button(ServiceController<? extends PlayerService> service) {
        return shadowOf(service.get()).getLastForegroundNotification().actions[0];
    }

    /**
     * Gives the URL a 600000 ms (ten minute) duration and no preparation delay, so a 30000 ms skip
     * stays inside the track.
     */
    private static void serve(String url) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(600000, 0));
    }

    @Test
    public void streamPlaysTheSavedOrOwnStreamAndStops() {
        serve("http://localhost:8000/live");
        serve("http://localhost/talk");
        ServiceController<StreamService> stream = Robolectric.buildService(StreamService.class).create();
        // No URL is saved yet, so PLAY uses the service's own stream.
        MediaPlayer own = command(stream, "PLAY");
        assertEquals(STARTED, shadowOf(own).getState());
        assertEquals("Pause", button(stream).title);
        StationManager.saveStreamUrl("http://localhost/talk");
        // After a stream URL is saved, a new PLAY builds another player on that URL, and the old
        // player has ended.
        assertEquals(DataSource.toDataSource("http://localhost/talk"), shadowOf(command(stream, "PLAY")).getDataSource());
        assertEquals(END, shadowOf(own).getState());
        assertNull(command(stream, "STOP"));
        assertFalse(app.isPlaying());
        assertEquals("Play", button(stream).title);
    }

    @Test
    public void podcastPlaysTheSelectedOneSeeksPausesAndResumes() throws Exception {
        ServiceController<PodcastService> podcasts = Robolectric.buildService(PodcastService.class).create();
        // No podcast is selected, so PLAY leaves the player null and the current player stays
        // LISTENLIVE.
        assertNull(command(podcasts, "PLAY"));
        assertEquals(BrandedApplication.PlayerType.LISTENLIVE, app.getCurrentPlayer());
        assertEquals("Play", button(podcasts).title);
        Realm.getDefaultInstance().insert(new Podcast("n1", "Monday", "http://localhost/n1", "news"));
        app.setSelectedPodcastURL("http://localhost/n1");
        serve("http://localhost/n1");
        MediaPlayer player = command(podcasts, "PLAY");
        assertEquals(STARTED, shadowOf(player).getState());
        assertEquals(BrandedApplication.PlayerType.PODCASTS, app.getCurrentPlayer());
        assertEquals(30000, command(podcasts, "FORWARD").getCurrentPosition());
        command(podcasts, "BACKWARD");
        // From 30000, two steps back end at 0 and do not go below it.
        assertEquals(0, command(podcasts, "BACKWARD").getCurrentPosition());
        // STOP only pauses a podcast and keeps the player, which is why the next PLAY resumes the
        // same object.
        assertEquals(PAUSED, shadowOf(command(podcasts, "STOP")).getState());
        assertFalse(app.isPodcastPlaying());
        assertSame(player, command(podcasts, "PLAY"));
        assertEquals(STARTED, shadowOf(player).getState());

        // Sent while playing, the button's intent reaches PodcastService as ACTION_PLAYER_STOP.
        button(podcasts).actionIntent.send();
        assertEquals("PodcastService ACTION_PLAYER_STOP", started());
    }
}
