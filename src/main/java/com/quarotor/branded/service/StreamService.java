/*
 * Plays the live stream. PLAY loads the saved or default stream URL into a fresh player and makes
 * live the current player, STOP releases the player, and any other action only redraws
 * notification 1 with the current state.
 */
package com.quarotor.branded.service;

import android.content.Intent;

import com.quarotor.branded.BrandedApplication;
import com.quarotor.branded.helper.StationManager;
import com.quarotor.branded.receiver.NotificationPlayerBroadcastReceiver;

public class StreamService extends PlayerService {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        BrandedApplication app = BrandedApplication.getContext();
        if (intent.getAction().equals("com.quarotor.minnesotasnewcountry.ACTION_PLAYER_PLAY")) {
            // playing shows only whether loading began; with a bad URL it becomes false, while
            // currentPlayer still becomes LISTENLIVE.
            app.setPlaying(play(StationManager.getStreamUrl()));
            app.setCurrentPlayer(BrandedApplication.PlayerType.LISTENLIVE);
        } else if (intent.getAction().equals("com.quarotor.minnesotasnewcountry.ACTION_PLAYER_STOP")) {
            // Stopping releases the player outright, so the next PLAY builds a new player and
            // reconnects to the stream.
            release();
            app.setPlaying(false);
        }
        showNotification(1, "Listen Live", app.isPlaying(), NotificationPlayerBroadcastReceiver.class);
        return START_NOT_STICKY;
    }
}
