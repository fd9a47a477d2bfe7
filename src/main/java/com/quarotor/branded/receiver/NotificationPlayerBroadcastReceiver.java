/*
 * Turns the lock-screen stop and play broadcasts into matching ACTION_PLAYER_STOP or
 * ACTION_PLAYER_PLAY intents for StreamService, then logs a streaming "pause" or "play" event with
 * the source "lock screen". A null context or intent, or any other action, does nothing.
 */
package com.quarotor.branded.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.quarotor.branded.helper.Analytics;
import com.quarotor.branded.service.StreamService;

public class NotificationPlayerBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (context != null) {
            if (intent != null) {

                if (intent.getAction().equals("com.quarotor.minnesotasnewcountry.BROADCAST_PLAYER_STOP")) {
                    Intent i = new Intent(context, StreamService.class);
                    i.setAction("com.quarotor.minnesotasnewcountry.ACTION_PLAYER_STOP");
                    // The service is started with startForegroundService because the receiver may
                    // run while the app is in the background, where a plain startService can be
                    // refused.
                    ContextCompat.startForegroundService(context, i);

                    Analytics.getInstance(context).trackFirebaseStreamingPlayerEvent("pause", "lock screen", context);
                } else if (intent.getAction().equals("com.quarotor.minnesotasnewcountry.BROADCAST_PLAYER_PLAY")) {
                    Intent i = new Intent(context, StreamService.class);
                    i.setAction("com.quarotor.minnesotasnewcountry.ACTION_PLAYER_PLAY");
                    ContextCompat.startForegroundService(context, i);

                    Analytics.getInstance(context).trackFirebaseStreamingPlayerEvent("play", "lock screen", context);
                }

            }

        }
    }
}
