/*
 * Base for the live and podcast services. It keeps at most one MediaPlayer and shows a foreground
 * notification whose single button broadcasts a play or stop action to a receiver that the
 * subclass chooses. Subclasses handle each start command, call play or release to change the
 * player, and then call showNotification to show the new state. The services are started, not
 * bound, so onBind returns null.
 */
package com.quarotor.branded.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.quarotor.branded.R;

/** The players' MediaPlayer and foreground notification, whose button drives the player's receiver. */
public abstract class PlayerService extends Service {
    /**
     * Null when nothing is loaded; subclasses check it to tell an idle service from a paused one.
     */
    protected MediaPlayer player;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    // A new player that starts url once prepared; false when url can't be played.
    protected boolean play(String url) {
        // Releasing first keeps only one native player alive when a new URL replaces the old one.
        release();
        player = new MediaPlayer();
        // Playback starts in the prepared callback because prepareAsync returns before the stream
        // is ready, so a true result means only that loading began.
        player.setOnPreparedListener(MediaPlayer::start);
        try {
            player.setDataSource(url);
            player.prepareAsync();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // After a failed setDataSource, player is left null, so the subclass sees no player
            // rather than an unprepared one.
            release();
            return false;
        }
    }

    protected void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    protected void showNotification(int id, String title, boolean playing, Class<? extends BroadcastReceiver> receiver) {
        // Creating a channel that already exists changes nothing, so this can run on every call.
        getSystemService(NotificationManager.class).createNotificationChannel(
                new NotificationChannel("player", "Player", NotificationManager.IMPORTANCE_LOW));
        // The button offers the opposite of the current state: while playing it sends the stop
        // broadcast labelled Pause, otherwise it sends the play broadcast labelled Play.
        Intent button = new Intent(this, receiver).setAction(playing
                ? "com.quarotor.minnesotasnewcountry.BROADCAST_PLAYER_STOP"
                : "com.quarotor.minnesotasnewcountry.BROADCAST_PLAYER_PLAY");
        // Each subclass passes its own id (1 for live, 2 for podcasts), so the two notifications
        // don't replace each other.
        startForeground(id, new NotificationCompat.Builder(this, "player")
                .setSmallIcon(R.drawable.android_auto_listen_live)
                .setContentTitle(title)
                .addAction(0, playing ? "Pause" : "Play", PendingIntent.getBroadcast(this, 0, button,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .build());
    }
}
