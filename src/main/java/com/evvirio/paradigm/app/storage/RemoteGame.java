/*
 * Maps one game from JSON and answers status, date and score-format questions about it. fillData
 * turns the null text fields into empty strings, which isOld relies on because it reads match_date
 * directly. The penalty-score getters format an optional extra score for display beside the
 * regular score.
 */
package com.evvirio.paradigm.app.storage;

import com.evvirio.paradigm.helper.helpers.AppUtils;

public class RemoteGame {
    public long match_id;
    public long league_id;
    public String league_name;
    public String country_name;
    public int league_favorite;
    public int league_star;
    public String match_date;
    public String match_time;
    public String match_status;
    public String match_hometeam_name;
    public String match_awayteam_name;
    public String match_hometeam_score;
    public String match_awayteam_score;
    public String match_hometeam_penalty_score;
    public String match_awayteam_penalty_score;
    public String team_home_badge;
    public String team_away_badge;
    public Object probabilities;
    public Probability probability_data;

    /**
     * Transient, so Gson neither reads nor writes these flags; they are client-side state and
     * start false.
     */
    public transient boolean favorite;
    public transient boolean hidden;

    /**
     * Only the plain text fields are replaced; the penalty scores may stay null because extraScore
     * handles null itself.
     */
    public void fillData() {
        league_name = orEmpty(league_name);
        country_name = orEmpty(country_name);
        match_date = orEmpty(match_date);
        match_time = orEmpty(match_time);
        match_status = orEmpty(match_status);
        match_hometeam_name = orEmpty(match_hometeam_name);
        match_awayteam_name = orEmpty(match_awayteam_name);
        match_hometeam_score = orEmpty(match_hometeam_score);
        match_awayteam_score = orEmpty(match_awayteam_score);
        team_home_badge = orEmpty(team_home_badge);
        team_away_badge = orEmpty(team_away_badge);
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    public boolean isPostponed() {
        // Case-insensitive, and a null status gives false instead of throwing.
        return "Postponed".equalsIgnoreCase(match_status);
    }

    public boolean isOld() {
        // Compares as plain strings, so it orders dates only when both share one fixed-width,
        // year-first format; "2020-01-05" against "2020-01-06" is negative, so that game counts as
        // old.
        return match_date.compareTo(AppUtils.getTodayStringDateFormatTip()) < 0;
    }

    public String getExtraScoreTeam_1() {
        return extraScore(match_hometeam_penalty_score);
    }

    public String getExtraScoreTeam_2() {
        return extraScore(match_awayteam_penalty_score);
    }

    private static String extraScore(String score) {
        // "4" becomes " (4)", and null or "" give "", so callers can append the result
        // unconditionally.
        return score == null || score.length() == 0 ? "" : " (" + score + ")";
    }
}
