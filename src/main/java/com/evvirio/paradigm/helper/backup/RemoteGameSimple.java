/*
 * Holds one game row as parsed remote fields and splits its score string into the home and away
 * halves for display. Both score getters parse the same way: a plain "h-a" score gives one side, a
 * score with a bracketed second result gives both, and any exception, including a null score,
 * gives "?".
 */
package com.evvirio.paradigm.helper.backup;

public class RemoteGameSimple {

    public int id;
    public String title;
    public String league;
    public String time_v2;
    public String external_match_id;
    public String ref_match_odd;
    public String prediction;
    public int sport;

    public String time;
    public String score;
    public String ref_match_id;
    public String match_date;
    public String match_time;
    public String app;
    public String win;
    public String team_home_badge;
    public String team_away_badge;
    public String odd;
    public float total_odd = 0f;

    public String getScoreUpper(){
        try{
            if(score.equalsIgnoreCase("?")){
                return "?";
            }
            // Three hyphen pieces mean a bracketed second score: "2-1 (1-0)" loses its spaces and
            // ')' to become "2-1(1-0", splits at '(' into "2-1" and "1-0", and returns "2  (1)".
            if(score.split("-").length==3){


                String score1 = new String(score);
                score1 = score1.replaceAll(" ","").replaceAll("\\)","");
                String[] p = score1.split("\\(");
                return p[0].trim().split("-")[0]+"  ("+p[1].trim().split("-")[0]+")";
            }
           return score.split("-")[0];
        }catch (Exception e){
            return "?";
        }

    }

    public String getScoreLower(){
        try{
            if(score.equalsIgnoreCase("?")){
                return "?";
            }
            if(score.split("-").length==3){
                String score1 = new String(score);
                score1 = score1.replaceAll(" ","").replaceAll("\\)","");
                String[] p = score1.split("\\(");
                return p[0].trim().split("-")[1]+"  ("+p[1].trim().split("-")[1]+")";
            }
            // Takes the second halves of the same split, so "2-1 (1-0)" gives "1  (0)" and "2-1"
            // gives "1".
            return score.split("-")[1];
        }catch (Exception e){
            return "?";
        }

    }
}
