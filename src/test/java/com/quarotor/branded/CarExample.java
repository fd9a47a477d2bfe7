/*
 * A Robolectric run that puts two podcasts in one playlist, connects a CarHost and prints the
 * browse tree from the root down. It then picks Listen Live and the Tuesday podcast, as a car
 * would. Each pick only queues a start intent. report takes that intent from the shadow
 * application, runs the service command itself and prints the application's playing flags and
 * current player.
 */
package com.quarotor.branded;

import android.content.Intent;

import com.quarotor.branded.model.Podcast;
import com.quarotor.branded.model.PodcastPlaylist;
import com.quarotor.branded.service.PlayerService;
import com.quarotor.branded.service.PodcastService;
import com.quarotor.branded.service.StreamService;

import io.realm.Realm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The README's example: the app as the car sees it. Run it with mvn test -Dtest=CarExample. */
@RunWith(RobolectricTestRunner.class)
public class CarExample {
    @Test
    public void run() {
        Realm realm = Realm.getDefaultInstance();
        realm.insert(new PodcastPlaylist("news", "Morning News"));
        realm.insert(new Podcast("n1", "Monday", "http://localhost:8000/n1.mp3", "news"));
        realm.insert(new Podcast("n2", "Tuesday", "http://localhost:8000/n2.mp3", "news"));
        for (String url : new String[] {"http://localhost:8000/live", "http://localhost:8000/n2.mp3"}) {
            // Registers the two URLs that get played, each with a duration of 600000 ms and a
            // preparation delay of 0; n1 is only browsed and never played.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(600000, 0));
        }

        CarHost car = new CarHost();
        // Starts at the root id that the browser reports and indents two spaces per level.
        print(car, car.browser.getRoot(), "");
        // The car's pick goes straight to the session callback, which starts a service but does
        // not run it, so report runs it.
        car.session.onPlayFromMediaId("listenLiveMediaId", null);
        report("Listen Live");
        // AndroidAutoServiceTest expects a podcastId to start PodcastService with PLAY_REMOTE and
        // to select that podcast first.
        car.session.onPlayFromMediaId("n2", null);
        report("Tuesday");
    }

    // The browse tree, "title>mediaId" for what plays, "title/mediaId" for what opens.
    private void print(CarHost car, String parentId, String indent) {
        for (String child : car.children(parentId)) {
            System.out.println(indent + child);
            // Playable labels contain >, and every other label is a folder whose mediaId after the
            // last slash is opened next, e.g. Podcasts/podcastsMediaId recurses into
            // podcastsMediaId.
            if (!child.contains(">")) {
                print(car, child.substring(child.lastIndexOf('/') + 1), indent + "  ");
            }
        }
    }

    // Runs the command that the car's choice started, and prints what the players then do.
    private void report(String choice) {
        // Takes the oldest intent started since CarHost's previous next call.
        Intent intent = CarHost.next();
        // The service class is chosen from the intent's component name, because buildService needs
        // a class rather than a component.
        Class<? extends PlayerService> type = intent.getComponent().getClassName().endsWith("StreamService") ? StreamService.class : PodcastService.class;
        // create and then startCommand run onCreate and onStartCommand with flags 0 and startId 1,
        // in the order the system uses.
        Robolectric.buildService(type, intent).create().startCommand(0, 1);
        BrandedApplication app = BrandedApplication.getContext();
        System.out.println(choice + " started " + intent.getComponent().getShortClassName() + " with " + intent.getAction()
                + "; live playing " + app.isPlaying() + ", podcast playing " + app.isPodcastPlaying() + ", current player " + app.getCurrentPlayer());
    }
}
