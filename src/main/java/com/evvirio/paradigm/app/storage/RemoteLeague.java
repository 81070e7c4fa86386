/*
 * Describes one league, grouped by its country name and shown with the country logo as the group
 * image.
 */
package com.evvirio.paradigm.app.storage;

public class RemoteLeague {
    public String league_id;
    public String league_name;
    public String country_name;
    public String country_logo;
    public int league_favorite;

    public String getGroupStr() {
        return country_name;
    }

    public String getGroupImageUrl() {
        return country_logo;
    }
}
