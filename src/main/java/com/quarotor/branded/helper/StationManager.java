/*
 * Stores the live stream URL in shared preferences and builds the media items that the car browser
 * shows. Market and genre folders come from string-array resources, and playable stations come
 * from a Realm query. Each generate method appends to the caller's list and sends it through the
 * MediaBrowserServiceCompat Result. The station method also closes the Realm it was given, so the
 * caller must not use that Realm afterwards. Every call goes through
 * BrandedApplication.getContext, so these methods work only after the application is created.
 */
package com.quarotor.branded.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.media.MediaBrowserCompat.MediaItem;
import android.support.v4.media.MediaDescriptionCompat;

import androidx.media.MediaBrowserServiceCompat.Result;

import com.quarotor.branded.BrandedApplication;
import com.quarotor.branded.R;
import com.quarotor.branded.model.Station;
import com.quarotor.branded.service.AndroidAutoService;

import io.realm.Realm;
import io.realm.RealmQuery;

import java.util.List;

public class StationManager {
    /**
     * The private preferences file is looked up on each call rather than kept in a field.
     */
    private static SharedPreferences preferences() {
        return BrandedApplication.getContext().getSharedPreferences("stations", Context.MODE_PRIVATE);
    }

    public static void saveStreamUrl(String url) {
        // apply writes to disk in the background, but getStreamUrl sees the new in-memory value at
        // once.
        preferences().edit().putString("streamUrl", url).apply();
    }

    // The saved stream, else the app's own.
    public static String getStreamUrl() {
        return preferences().getString("streamUrl", BrandedApplication.getContext().getString(R.string.stream_url));
    }

    /**
     * The mediaId is what the car sends back when the user picks the item; the flags mark it as
     * playable or browsable.
     */
    public static MediaItem mediaItem(String mediaId, String title, int flags) {
        return new MediaItem(new MediaDescriptionCompat.Builder().setMediaId(mediaId).setTitle(title).build(), flags);
    }

    public static void generateAndroidAutoMarketItems(Result<List<MediaItem>> result, List<MediaItem> items) {
        generateBrowsableItems(result, items, R.array.markets);
    }

    public static void generateAndroidAutoGenreItems(Result<List<MediaItem>> result, List<MediaItem> items) {
        generateBrowsableItems(result, items, R.array.genres);
    }

    /**
     * Each resource entry is used as both id and title, so a market such as Duluth becomes a
     * folder with mediaId Duluth, and the car later passes that id as parentId to
     * generateAndroidAutoStationItems.
     */
    private static void generateBrowsableItems(Result<List<MediaItem>> result, List<MediaItem> items, int names) {
        for (String name : BrandedApplication.getContext().getResources().getStringArray(names)) {
            items.add(mediaItem(name, name, MediaItem.FLAG_BROWSABLE));
        }
        result.sendResult(items);
    }

    // The favourites, or the stations of the market or genre named by parentId.
    public static void generateAndroidAutoStationItems(Result<List<MediaItem>> result, Realm realm, String parentId, List<MediaItem> items, Context context) {
        RealmQuery<Station> query = realm.where(Station.class);
        if (parentId.equals(AndroidAutoService.FAVORITES_MEDIA_ID)) {
            query.equalTo("favorite", true);
        } else {
            // A station matches when either field equals parentId, e.g. Talk with market Duluth
            // and genre News is listed under both Duluth and News.
            query.equalTo("market", parentId).or().equalTo("genre", parentId);
        }
        for (Station station : query.findAll()) {
            items.add(mediaItem(station.getStreamURL(), station.getName(), MediaItem.FLAG_PLAYABLE));
        }
        // The Realm is closed only after the loop has copied each station's URL and name into
        // plain items, because live Realm objects can't be read once it is closed.
        realm.close();
        result.sendResult(items);
    }
}
