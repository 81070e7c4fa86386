/*
 * Holds per-user display settings that Gson writes to JSON and reads back, centred on three lists
 * of league ids: collapsed, favorite and touched. Every change replaces a list with a new array
 * rather than editing it in place, and each method first swaps a null list for an empty one, since
 * JSON may leave a list null. Favorites never hold duplicates, while touched and collapsed ids are
 * appended without a check and narrowed to int.
 */
package com.evvirio.paradigm.helper.backup;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Arrays;

public class UserSettings {

    public long[] collapsed_leagues = new long[0];
    public long[] favorite_leagues = new long[0];
    public long[] touched_leagues = new long[0];

    /**
     * Default values use the constants below; Gson writes these option ints as plain numbers.
     */
    public int sort_option = UserSettings.SORT_LEAGUE_NAMES; //default
    public int prediction_option = UserSettings.PREDICTION_1_X_2; //default

    public int notif_status = UserSettings.ON; //default
    public int adds_status = UserSettings.ON; //default

    public static final int ON = 1;
    public static final int OFF =0;

    public static final int SORT_LEAGUE_NAMES = 1;
    public static final int SORT_GAMES_TIME =2;

    public static final int PREDICTION_1_X_2 = 1;
    public static final int PREDICTION_1X_X2_12 = 2;
    public static final int PREDICTION_GG_NGG = 3;
    public static final int PREDICTION_O25_U25 = 4;


    /**
     * Removes every copy of leagueId; a leagueId that is missing leaves the list as it is.
     */
    public void expandLeague(long leagueId){
        if(collapsed_leagues==null) collapsed_leagues=new long[0];

        // Kept ids fill a buffer of the full length, and copyOf trims it to the count kept:
        // [5,7,5] without 5 leaves buffer [7,0,0] with index 1, giving [7].
        long[] new_collapsed_leagues = new long[collapsed_leagues.length];
        int index =0;
        for(long collapsed_league : collapsed_leagues){
            if(collapsed_league == leagueId) continue;
            else new_collapsed_leagues[index++] = collapsed_league;
        }

        collapsed_leagues = Arrays.copyOf(new_collapsed_leagues, index);

    }

    public boolean isTouched(long leagueId){
        if(touched_leagues==null) touched_leagues = new long[0];
        for(long t : touched_leagues){
            if(t==leagueId){
                return true;
            }
        }
        return false;
    }

    public void touchLeague(long leagueId){
        if(touched_leagues==null) touched_leagues = new long[0];

        // Appends one slot even when the id is already touched, so repeats pile up.
        long[] newTouched = new long[touched_leagues.length+1];

        int index=0;
        for(long t : touched_leagues){
            newTouched[index++] = t;
        }
        // The cast keeps only the low 32 bits: 4294967297L is stored as 1, so
        // isTouched(4294967297L) then finds no match.
        newTouched[index] = (int)leagueId;

        touched_leagues = newTouched;

    }

    /**
     * Appends even when leagueId is already present (expandLeague removes every copy), and ids are
     * narrowed to int, just as in touchLeague.
     */
    public void collapseLeague(long leagueId){
        if(collapsed_leagues==null) collapsed_leagues = new long[0];
        //todo check if it already exists
        long[] new_collapsed_leagues = new long[collapsed_leagues.length+1];

        int index=0;
        for(long collapsed_league : collapsed_leagues){
            new_collapsed_leagues[index++] = collapsed_league;
        }
        new_collapsed_leagues[index] = (int)leagueId;

        collapsed_leagues = new_collapsed_leagues;
    }

    /**
     * Produces the same JSON shape that getUserSettings parses back.
     */
    public String toJSON(){
        Gson gson = new GsonBuilder().create();
        return gson.toJson(this);
    }

    @Override
    public String toString() {
        // Prints only the collapsed and favorite lists and the two options; touched, notif_status
        // and adds_status are left out.
        return "UserSettings{" +
                "collapsed_leagues=" + Arrays.toString(collapsed_leagues) +
                ", favorite_leagues=" + Arrays.toString(favorite_leagues) +
                ", sort_option=" + sort_option +
                ", prediction_option=" + prediction_option +
                '}';
    }

    public boolean isFavorite(long leagueId){
        if(favorite_leagues==null) favorite_leagues = new long[0];
        for(long f : favorite_leagues){
            if(f==leagueId){
                return true;
            }
        }
        return false;
    }

    public void setFavorite(long leagueId){
        if(favorite_leagues==null) favorite_leagues = new long[0];
        // An id already present is not added again, and it keeps its full long value, unlike
        // touchLeague.
        if(isFavorite(leagueId)){
            return;
        }else{
            //add
            long[] newFavorites = new long[favorite_leagues.length+1];
            int index=0;
            for(long t : favorite_leagues){
                newFavorites[index++] = t;
            }
            newFavorites[index] = leagueId;

            favorite_leagues = newFavorites;
        }

    }

    public void setUnfavorite(long leagueId){
        if(favorite_leagues==null) favorite_leagues = new long[0];
        if(!isFavorite(leagueId)){
            return;
        }else{
            //remove
            long[] newFavorites = new long[favorite_leagues.length-1];
            int index=0;
            for(long t : favorite_leagues){
                if(t==leagueId) continue;
                else newFavorites[index++] = t;
            }
            favorite_leagues = newFavorites;
        }
    }
}
