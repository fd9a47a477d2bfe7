/*
 * Does the same job as the streaming receiver, but routes the lock-screen stop and play broadcasts
 * to PodcastService. It acts only while BrandedApplication holds a selected podcast. Each handled
 * action logs two analytics events: a general podcast event ("pause" or "play") and a player event
 * using the PodcastPlayerEvent enum with the source "lock screen".
 */
package com.quarotor.branded.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.quarotor.branded.BrandedApplication;
import com.quarotor.branded.helper.Analytics;
import com.quarotor.branded.service.PodcastService;

public class NotificationPodcastPlayerBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (context != null) {
            if (intent != null) {

                if (intent.getAction().equals("com.quarotor.minnesotasnewcountry.BROADCAST_PLAYER_STOP")) {
                    // Without a selected podcast the broadcast is dropped entirely. No service
                    // start happens and neither event is logged, because both events carry that
                    // podcast.
                    if (BrandedApplication.getContext().getSelectedPodcast() != null) {
                        Intent i = new Intent(context, PodcastService.class);
                        i.setAction("com.quarotor.minnesotasnewcountry.ACTION_PLAYER_STOP");
                        ContextCompat.startForegroundService(context, i);

                        // The selected podcast is read again from the application for each event
                        // rather than cached, so both events see whatever selection is current at
                        // that moment.
                        Analytics.getInstance(context).trackFirebasePodcastEvent("pause", BrandedApplication.getContext().getSelectedPodcast(), null, context);
                        Analytics.getInstance(context).trackFirebasePodcastPlayerEvent(Analytics.PodcastPlayerEvent.AUDIO_PAUSE, "lock screen", BrandedApplication.getContext().getSelectedPodcast(), context);
                    }
                } else if (intent.getAction().equals("com.quarotor.minnesotasnewcountry.BROADCAST_PLAYER_PLAY")) {
                    if (BrandedApplication.getContext().getSelectedPodcast() != null) {
                        Intent i = new Intent(context, PodcastService.class);
                        i.setAction("com.quarotor.minnesotasnewcountry.ACTION_PLAYER_PLAY");
                        ContextCompat.startForegroundService(context, i);

                        Analytics.getInstance(context).trackFirebasePodcastEvent("play", BrandedApplication.getContext().getSelectedPodcast(), null, context);
                        // AUDIO_PLAYBACK pairs with "play" here, just as AUDIO_PAUSE pairs with
                        // "pause" in the stop branch above.
                        Analytics.getInstance(context).trackFirebasePodcastPlayerEvent(Analytics.PodcastPlayerEvent.AUDIO_PLAYBACK, "lock screen", BrandedApplication.getContext().getSelectedPodcast(), context);
                    }
                }

            }

        }
    }
}
