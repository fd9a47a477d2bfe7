/*
 * A Realm-stored radio station. market, genre and favorite have no getters and are read only by
 * the queries that choose which stations a car folder lists, while streamURL serves as the
 * station's playable mediaId.
 */
package com.quarotor.branded.model;

import io.realm.RealmObject;

public class Station extends RealmObject {
    private String name;
    private String streamURL;
    private String market;
    private String genre;
    private boolean favorite;

    public Station(String name, String streamURL, String market, String genre, boolean favorite) {
        this.name = name;
        this.streamURL = streamURL;
        this.market = market;
        this.genre = genre;
        this.favorite = favorite;
    }

    public String getName() {
        return name;
    }

    public String getStreamURL() {
        return streamURL;
    }
}
