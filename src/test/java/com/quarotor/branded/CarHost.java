/*
 * Test double for the car. It builds AndroidAutoService in Robolectric, routes the
 * MediaBrowserCompat bind to it, and exposes the browser and the service's session callback.
 * Browsing, commands and checks all depend on draining the main looper, because connect, subscribe
 * and startService finish only when queued work runs. idle drains the looper, and next and started
 * build on it. Started services and Firebase logs are read back from Robolectric's shadow
 * application and log, and each call consumes what it returns.
 */
package com.quarotor.branded;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaBrowserCompat.MediaItem;
import android.support.v4.media.session.MediaSessionCompat;

import androidx.media.MediaBrowserServiceCompat;

import com.quarotor.branded.service.AndroidAutoService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** Connects to AndroidAutoService as the car host does; reads what the app started and tracked. */
public class CarHost {
    public final MediaBrowserCompat browser;
    /** Robolectric's framework session passes no command on: the car's go to its callback. */
    public final MediaSessionCompat.Callback session;

    public CarHost() {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName name = new ComponentName(app, AndroidAutoService.class);
        Intent bind = new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE).setComponent(name);
        AndroidAutoService service = Robolectric.buildService(AndroidAutoService.class).create().get();
        // Registers the service's binder for this exact intent, so MediaBrowserCompat.connect
        // binds to the instance already created here.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, name, service.onBind(bind));
        // Read by reflection from the field named mMediaSessionCallback, so every test that uses
        // CarHost depends on that field name.
        session = ReflectionHelpers.getField(service, "mMediaSessionCallback");
        browser = new MediaBrowserCompat(app, name, new MediaBrowserCompat.ConnectionCallback(), null);
        // The connection completes only after the looper runs, which next below does.
        browser.connect();
        // Drains the looper so the connection completes, and pops one started-service intent if
        // any, so an intent queued during setup is not seen by later checks.
        next();
    }

    /** Each child as "title>mediaId" when playable, "title/mediaId" when browsable. */
    public List<String> children(String parentId) {
        List<String> labels = new ArrayList<>();
        // Subscribing makes the service load the children, and the results arrive on the main
        // looper, so labels stays empty until idle runs.
        browser.subscribe(parentId, new MediaBrowserCompat.SubscriptionCallback() {
            @Override
            public void onChildrenLoaded(String id, List<MediaItem> items) {
                items.forEach(item -> labels.add(item.getDescription().getTitle() + (item.isPlayable() ? ">" : "/") + item.getMediaId()));
            }
        });
        idle();
        // Unsubscribing after each read lets the same parentId be subscribed again later for fresh
        // results, e.g. the root before and after playlists are inserted.
        browser.unsubscribe(parentId);
        return labels;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Intent next() {
        idle();
        // Pops the oldest started-service intent, or returns null when none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }

    /** The next service started, as "Service ACTION", or null. */
    public static String started() {
        Intent intent = next();
        // The regex removes every run of non-space characters that ends in a dot, so
        // com.quarotor.branded.service.StreamService
        // com.quarotor.minnesotasnewcountry.ACTION_PLAYER_PLAY becomes StreamService
        // ACTION_PLAYER_PLAY.
        return intent == null ? null : (intent.getComponent().getClassName() + " " + intent.getAction()).replaceAll("\\S*\\.", "");
    }

    /** The Firebase events logged since the last call, each "name Bundle[{...}]". */
    public static List<String> tracked() {
        List<String> events = new ArrayList<>();
        ShadowLog.getLogsForTag("FirebaseAnalytics").forEach(item -> events.add(item.msg));
        // Clearing the whole log, not just this tag, makes each call return only the events logged
        // since the previous call.
        ShadowLog.clear();
        return events;
    }
}
