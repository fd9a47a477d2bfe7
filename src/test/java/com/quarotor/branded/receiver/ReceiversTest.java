package com.quarotor.branded.receiver;

import static com.quarotor.branded.CarHost.started;
import static com.quarotor.branded.CarHost.tracked;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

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
    private final BrandedApplication app = BrandedApplication.getContext();
    private final Podcast podcast = new Podcast("1", "Monday", "http://localhost/1.mp3", "news");

    private void send(String action, Class<?> receiver) {
        app.sendBroadcast(new Intent("com.quarotor.minnesotasnewcountry.BROADCAST_PLAYER_" + action).setClass(app, receiver));
    }

    @Test
    public void liveButtonsStartStreamService() {
        send("STOP", NotificationPlayerBroadcastReceiver.class);
        assertEquals("StreamService ACTION_PLAYER_STOP", started());
        send("PLAY", NotificationPlayerBroadcastReceiver.class);
        assertEquals("StreamService ACTION_PLAYER_PLAY", started());
        send("OTHER", NotificationPlayerBroadcastReceiver.class);
        assertNull(started());
        assertEquals(2, tracked().size());
    }

    @Test
    public void podcastButtonsActOnlyWithASelectedPodcast() {
        send("PLAY", NotificationPodcastPlayerBroadcastReceiver.class);
        assertNull(started());
        Realm.getDefaultInstance().insert(podcast);
        app.setSelectedPodcastURL(podcast.getPodcastURL());
        send("STOP", NotificationPodcastPlayerBroadcastReceiver.class);
        assertEquals("PodcastService ACTION_PLAYER_STOP", started());
        send("PLAY", NotificationPodcastPlayerBroadcastReceiver.class);
        assertEquals("PodcastService ACTION_PLAYER_PLAY", started());
        List<String> events = tracked();
        assertEquals(4, events.size());
        assertTrue(events.get(1).contains("AUDIO_PAUSE") && events.get(3).contains("AUDIO_PLAYBACK"));
    }

    @Test
    public void eachTrackedEventReachesFirebaseWithItsParameters() {
        Analytics.getInstance(app).trackFirebaseStreamingPlayerEvent("play", "lock screen", app);
        Analytics.getInstance(app).trackFirebasePodcastEvent("pause", podcast, new PodcastPlaylist("news", "News"), app);
        Analytics.getInstance(app).trackFirebasePodcastPlayerEvent(Analytics.PodcastPlayerEvent.AUDIO_PLAYBACK, "lock screen", podcast, app);
        List<String> events = tracked();
        assertTrue(events.get(0).matches("streaming_player Bundle\\[\\{(?=.*action=play)(?=.*source=lock screen).*"));
        assertTrue(events.get(1).matches("podcast Bundle\\[\\{(?=.*action=pause)(?=.*podcast=Monday)(?=.*playlist=News).*"));
        assertTrue(events.get(2).matches("podcast_player Bundle\\[\\{(?=.*action=AUDIO_PLAYBACK)(?=.*source=lock screen)(?=.*podcast=Monday).*"));
    }
}
