/*
 * Adds team ids, standings, head-to-head game lists and statistics to a game; odds_cmp and
 * statistics stay untyped Objects.
 */
package com.evvirio.paradigm.app.storage;

public class RemoteGameEx extends RemoteGame {
    public long match_hometeam_id;
    public long match_awayteam_id;
    public Object odds_cmp;
    public Standing[] standing;
    public H2H h2h;
    public Object statistics;
    public Statistic[] statistics_data;

    public static class H2H {
        public RemoteGame[] firstTeam_VS_secondTeam;
        public RemoteGame[] firstTeam_lastResults;
        public RemoteGame[] secondTeam_lastResults;
    }
}
