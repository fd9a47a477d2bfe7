/*
 * Plays the podcast selected in BrandedApplication and answers the car browser's podcast folders.
 * Each start command looks up the selected podcast, applies the action to the inherited
 * MediaPlayer, copies the playing state into the application and redraws notification 2. The two
 * static generators turn Realm playlists and podcasts into browsable and playable media items.
 * They close the Realm they were given before sending the result.
 */
package com.quarotor.branded.service;

import android.content.Context;
import android.content.Intent;
import android.support.v4.media.MediaBrowserCompat.MediaItem;

import androidx.media.MediaBrowserServiceCompat.Result;

import com.quarotor.branded.BrandedApplication;
import com.quarotor.branded.helper.StationManager;
import com.quarotor.branded.model.Podcast;
import com.quarotor.branded.model.PodcastPlaylist;
import com.quarotor.branded.receiver.NotificationPodcastPlayerBroadcastReceiver;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.List;

public class PodcastService extends PlayerService {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        BrandedApplication app = BrandedApplication.getContext();
        // Looked up on every command, so a podcast chosen since the last command is used; null
        // when no URL is selected or no row matches it.
        Podcast podcast = app.getSelectedPodcast();
        String action = intent.getAction();
        // PLAY_REMOTE, or PLAY with no podcast loaded, starts the selected one.
        if (action.equals("com.quarotor.minnesotasnewcountry.ACTION_PLAYER_PLAY_REMOTE")
                || action.equals("com.quarotor.minnesotasnewcountry.ACTION_PLAYER_PLAY") && player == null) {
            // Short-circuiting means play is tried only when a podcast was found; either no
            // podcast or a failed load leaves the flag false.
            app.setPodcastPlaying(podcast != null && play(podcast.getPodcastURL()));
        } else if (player != null) {
            // An unknown action matches no case and changes nothing.
            switch (action) {
                case "com.quarotor.minnesotasnewcountry.ACTION_PLAYER_PLAY":
                    player.start();
                    app.setPodcastPlaying(true);
                    break;
                case "com.quarotor.minnesotasnewcountry.ACTION_PLAYER_STOP":
                    player.pause();
                    app.setPodcastPlaying(false);
                    break;
                case "com.quarotor.minnesotasnewcountry.ACTION_PLAYER_BACKWARD":
                    // Jumps back 30 seconds but not past the start: at 12000 ms the target is
                    // max(0, -18000) = 0.
                    player.seekTo(Math.max(0, player.getCurrentPosition() - 30000));
                    break;
                case "com.quarotor.minnesotasnewcountry.ACTION_PLAYER_FORWARD":
                    // Jumps forward 30 seconds from the current position in milliseconds, e.g.
                    // 12000 becomes 42000.
                    player.seekTo(player.getCurrentPosition() + 30000);
                    break;
            }
        }
        // Only a playing podcast claims the current player; a pause leaves currentPlayer
        // unchanged, so transport controls keep coming here.
        if (app.isPodcastPlaying()) {
            app.setCurrentPlayer(BrandedApplication.PlayerType.PODCASTS);
        }
        // The title falls back to Podcasts when nothing is selected, and the button follows
        // isPodcastPlaying, so after a failed load it offers Play.
        showNotification(2, podcast == null ? "Podcasts" : podcast.getTitle(), app.isPodcastPlaying(), NotificationPodcastPlayerBroadcastReceiver.class);
        // START_NOT_STICKY means that after the process is killed the service is not restarted
        // until a new command arrives.
        return START_NOT_STICKY;
    }

    /**
     * Playlist ids become folder mediaIds, which the car later passes as parentId to
     * generateAndroidAutoPodcastItems; playlists must come from the given Realm, which is closed
     * here after they are read.
     */
    public static void generateAndroidAutoPlaylistItems(Result<List<MediaItem>> result, Realm realm, RealmResults<PodcastPlaylist> playlists, List<MediaItem> items, Context context) {
        for (PodcastPlaylist playlist : playlists) {
            items.add(StationManager.mediaItem(playlist.getPlaylistId(), playlist.getTitle(), MediaItem.FLAG_BROWSABLE));
        }
        realm.close();
        result.sendResult(items);
    }

    public static void generateAndroidAutoPodcastItems(Result<List<MediaItem>> result, Realm realm, String parentId, List<MediaItem> items, Context context) {
        // Lists the podcasts whose playlistId equals the folder id, each playable under its
        // podcastId; an unknown parentId yields an empty list.
        for (Podcast podcast : realm.where(Podcast.class).equalTo("playlistId", parentId).findAll()) {
            items.add(StationManager.mediaItem(podcast.getPodcastId(), podcast.getTitle(), MediaItem.FLAG_PLAYABLE));
        }
        realm.close();
        result.sendResult(items);
    }
}
