/*
 * A Realm-stored podcast playlist; its playlistId is the browsable mediaId the car uses to list
 * the podcasts with the same playlistId.
 */
package com.quarotor.branded.model;

import io.realm.RealmObject;

public class PodcastPlaylist extends RealmObject {
    private String playlistId;
    private String title;

    public PodcastPlaylist(String playlistId, String title) {
        this.playlistId = playlistId;
        this.title = title;
    }

    public String getPlaylistId() {
        return playlistId;
    }

    public String getTitle() {
        return title;
    }
}
