/*
 * One team's row in a league table; the totals stay strings as received, only team_id is numeric.
 */
package com.evvirio.paradigm.app.storage;

public class Standing {
    public String team_name;
    public long team_id;
    public String overall_league_W;
    public String overall_league_D;
    public String overall_league_L;
    public String overall_league_GF;
    public String overall_league_GA;
    public String overall_league_PTS;
}
