package com.quarotor.branded;

import android.support.v4.media.MediaBrowserCompat.MediaItem;

import com.quarotor.branded.model.Podcast;
import com.quarotor.branded.model.PodcastPlaylist;

import io.realm.Realm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The README's example: the app as the car sees it. Run it with mvn test -Dtest=CarExample. */
@RunWith(RobolectricTestRunner.class)
public class CarExample {
    @Test
    public void run() {
        Realm realm = Realm.getDefaultInstance();
        realm.insert(new PodcastPlaylist("news", "Morning News"));
        realm.insert(new Podcast("n1", "Monday", "http://localhost:8000/n1.mp3", "news"));
        realm.insert(new Podcast("n2", "Tuesday", "http://localhost:8000/n2.mp3", "news"));

        CarHost car = new CarHost();
        System.out.println("Browse tree:");
        print(car, car.browser.getRoot(), "  ");

        car.session.onPlayFromMediaId("listenLiveMediaId", null);
        System.out.println("Listen Live started " + CarHost.started());
        car.session.onPlayFromMediaId("n2", null);
        System.out.println("Podcast Tuesday started " + CarHost.started());
    }

    private void print(CarHost car, String parentId, String indent) {
        for (MediaItem item : car.items(parentId)) {
            System.out.println(indent + item.getDescription().getTitle() + (item.isPlayable() ? " (playable: " + item.getMediaId() + ")" : ""));
            if (item.isBrowsable()) {
                print(car, item.getMediaId(), indent + "  ");
            }
        }
    }
}
