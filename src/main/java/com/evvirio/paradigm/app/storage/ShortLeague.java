/*
 * Compact league entry built from id, names and two int flags; the boolean view flags are not
 * constructor arguments and start false.
 */
package com.evvirio.paradigm.app.storage;

public class ShortLeague {
    public long id;
    public String name;
    public String country;
    public int league_favorite;
    public int league_star;

    public boolean favorite;
    public boolean touched;
    public boolean hidden;
    public boolean collapsed;
    public boolean show_banner;

    public ShortLeague(long id, String name, String country, int league_favorite, int league_star) {
        this.id = id;
        this.name = name;
        this.country = country;
        this.league_favorite = league_favorite;
        this.league_star = league_star;
    }
}
