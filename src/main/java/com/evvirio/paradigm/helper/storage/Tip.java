package com.evvirio.paradigm.helper.storage;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class Tip{

    /**
     * Spellings are matched as substrings of the lower-cased league. Within each array the first
     * hit decides how many leading characters processSportText strips, which is why basketball
     * comes before basket.
     */
    private static final String[] football = {"football", "fotball", "footbal", "fotbal"};
    private static final String[] tennis = {"tennis","tenis","tenys"};
    private static final String[] basket = {"basketball","basketbal","basket","baschetball","baschetbal","baschet"};
    private static final String[] hockey = {"hockey","hokey","hochey","hockei","hochei"};
    private static final String[] handball = {"handball","handbal"};
    private static final String[] volley = {"volley","voley","vollei","volei"};
    private static final String[] baseball = {"baseball","basebal"};
    private static final String[] snooker = {"snooker","snoker"};

    /**
     * Stays TYPE_UNSET until fillData runs setSportType.
     */
    public int sportType = TYPE_UNSET;

    public String title;
    public String time;
    public String league;
    public String prediction;
    public String odd;
    public String score;
    public String star;
    public String win;

    /**
     * price is the raw lock value. price_local is -1 until first resolved, then holds price when
     * locked or 0 when unlocked.
     */
    public int price = 0;
    private int price_local = -1;

    /**
     * On the first call it copies price into price_local, then reports locked while that value is
     * above zero. Example: price 5 gives true, false after setUnlocked, and true again after
     * setLocked. A change to price after the first call takes effect only when setLocked runs.
     */
    public boolean isObfuscated(){
        setLocalPrice();
        return price_local > 0;
    }

    private void setLocalPrice() {
        if (price_local == -1) {
            price_local = price;
        }
    }

    public void setLocked() {
        price_local = price;
    }

    public void setUnlocked() {
        price_local = 0;
    }

    public boolean isHistoryTip = false;

    public boolean showDate;




    public Tip(String title, String time, String league, String prediction,
               String odd, String score, String star, String win, boolean showDate){

        this.title = title;
        this.time = time;
        this.league = league;
        this.prediction =prediction;
        this.odd = odd;
        this.score = score;
        this.star = star;
        this.win = win;
        this.showDate = showDate;


    }

    /**
     * For "2-1 (1-0)", splitting on "-" gives three parts, so spaces and ")" are removed and
     * "2-1(1-0" is split at "(". The home side then reads "2  (1)", while a plain "2-1" gives "2".
     * A null score, or a three-part score with no "(", falls through to "?".
     */
    public String getScoreUpper(){
        try {
            if ( this.score.equalsIgnoreCase("?") ) {
                return "?";
            }
            if ( this.score.split("-").length == 3 ) {
                String tempScore = new String(this.score);
                tempScore = tempScore.replaceAll(" ","");
                tempScore = tempScore.replaceAll("\\)","");
                String parts[] = tempScore.split("\\(");

                return parts[0].trim().split("-")[0] + "  (" + parts[1].trim().split("-")[0] + ")";
            } else {
                return this.score.split("-")[0];
            }
        } catch ( Exception ex ) {
        }
        return "?";
    }

    /**
     * Mirrors getScoreUpper for the second side: "2-1 (1-0)" gives "1  (0)" and "2-1" gives "1". A
     * score with no "-" fails on index 1 and yields "?".
     */
    public String getScoreLower(){
        try {
            if ( this.score.equalsIgnoreCase("?") ) {
                return "?";
            }
            if ( this.score.split("-").length == 3 ) {
                String tempScore = new String(this.score);
                tempScore = tempScore.replaceAll(" ","");
                tempScore = tempScore.replaceAll("\\)","");
                String parts[] = tempScore.split("\\(");

                return parts[0].trim().split("-")[1] + "  (" + parts[1].trim().split("-")[1] + ")";
            } else {
                return this.score.split("-")[1];
            }
        } catch ( Exception ex ) {
        }
        return "?";
    }

    /**
     * Returns 0 when odd is null or not a number.
     */
    public float getOdd(){
        try{
            return Float.parseFloat(odd);
        }catch (Exception ex){return 0f;}
    }

    /**
     * These transient fields are skipped by Gson and by Java serialization, and fillData
     * recomputes them.
     */
    public transient long timestamp;
    public transient long timestamp_day;//this day of month at 12AM
    public transient String formattedTime="";
    public transient int trust=0;
    public transient float combinedOdd;

    public int percent;
    public String newrate;
    public String rate;
    public int calculate;
    public String newLeague = "";
    public Prediction[] predictions;

    public int sport;
    public String win_all;

    public long ref_match_id;

    /**
     * Derives trust 1–5 from the odds after removing any "push" or "Push" text, then writes it
     * back into star. 1.20 gives 5, 1.30 gives 4, 1.40 gives 3, 1.50 gives 2, and 1.60 or more
     * gives 1. A null or unparsable odd leaves both trust and star unchanged.
     */
    public void setTrustArtificial(){
        if ( this.odd == null ) {
            return;
        }
        try {
            String asString = this.odd.replace("push","").replace("Push","");
            double odds = Float.parseFloat(asString);
            if(odds < 1.25){
                trust = 5;
            }else if(odds < 1.35){
                trust = 4;
            }else if(odds < 1.45){
                trust = 3;
            }else if(odds < 1.6){
                trust = 2;
            }else{
                trust = 1;
            }
            this.star = ""+trust;
        }catch (Exception ignored){}
    }

    /**
     * Order matters here. trust is first read from star, then setTrustArtificial overwrites trust
     * and star whenever odd parses. The sport type is found last, which also fills newLeague. rate
     * becomes "0" if it was null.
     */
    public void fillData(){
        if (this.rate == null) {
            this.rate = "0";
        }
        if (this.star != null){
            try{
                trust = Integer.parseInt(star);
            }catch (NumberFormatException ignored){}
        }
        if (time!=null){
            try{
                // Parsed in the device's default time zone. The pattern has no seconds, so
                // clearing only hour and minute below reaches midnight.
                String format = "dd-MM-yyyy HH:mm";
                SimpleDateFormat sdf = new SimpleDateFormat(format);
                timestamp = sdf.parse(time).getTime();
                Calendar cal = GregorianCalendar.getInstance();
                cal.setTimeInMillis(timestamp);
                cal.set(Calendar.HOUR_OF_DAY,0);
                cal.set(Calendar.MINUTE,0);
                timestamp_day = cal.getTimeInMillis();

            }catch (Exception ex){}
            // On a parse failure timestamp keeps its earlier value, which is 0 for a new tip, so
            // no display date is made.
            if (timestamp > 0){
                Calendar c = Calendar.getInstance();
                TimeZone tz = c.getTimeZone();

                String timeZone = tz.getDisplayName();
                SimpleDateFormat postFormater = new SimpleDateFormat("dd MMMM yyyy");
                postFormater.setTimeZone( tz );

                TimeZone bucharestTimeZone = TimeZone.getTimeZone("Europe/Bucharest");

                // Raw offsets ignore daylight saving. Example: a device at raw offset 0 and
                // Bucharest at +2h give -2h, so a time of 00:30 is shown under the previous day's
                // date. Only formattedTime moves; timestamp itself is not shifted.
                long deltaFromWS = TimeZone.getDefault().getRawOffset() - bucharestTimeZone.getRawOffset();
                // shift by the difference between the device and Bucharest raw offsets
                long newTimestamp = timestamp + deltaFromWS;

                formattedTime = postFormater.format(new Date(newTimestamp));
            }
        }
        setTrustArtificial();
        setSportType();
    }

    private void setSportType() {
        sportType = getSportType();
    }

    /**
     * A null league gives TYPE_UNKNOWN even when a type was already set. Otherwise sports are
     * tried in a fixed order, football first, so a league naming two sports takes the earlier one.
     * A hit also sets newLeague, and no hit leaves it unchanged.
     */
    public int getSportType() {
        if ( this.league == null ) {
            return TYPE_UNKNOWN;
        }

        // a type already set above football is kept as it is
        if ( sportType > TYPE_FOOTBALL ) {
            return sportType;
        }

        for ( String str : football ) {
            if (league.toLowerCase().contains(str)) {
                this.newLeague = processSportText(this.league,str);
                return TYPE_FOOTBALL;
            }
        }
        for ( String str : tennis ) {
            if (league.toLowerCase().contains(str)) {
                this.newLeague = processSportText(this.league,str);
                return TYPE_TENNIS;
            }
        }
        for ( String str : basket ) {
            if (league.toLowerCase().contains(str)) {
                this.newLeague = processSportText(this.league,str);
                return TYPE_BASKET;
            }
        }
        for ( String str : hockey ) {
            if (league.toLowerCase().contains(str)) {
                this.newLeague = processSportText(this.league,str);
                return TYPE_HOCKEY;
            }
        }
        for ( String str : handball ) {
            if (league.toLowerCase().contains(str)) {
                this.newLeague = processSportText(this.league,str);
                return TYPE_HANDBALL;
            }
        }
        for ( String str : volley ) {
            if (league.toLowerCase().contains(str)) {
                this.newLeague = processSportText(this.league,str);
                return TYPE_VOLLEY;
            }
        }
        for ( String str : baseball ) {
            if (league.toLowerCase().contains(str)) {
                this.newLeague = processSportText(this.league,str);
                return TYPE_BASEBALL;
            }
        }
        for ( String str : snooker ) {
            if (league.toLowerCase().contains(str)) {
                this.newLeague = processSportText(this.league,str);
                return TYPE_SNOOKER;
            }
        }

        return TYPE_UNKNOWN;
    }

    /**
     * Trims the league, drops as many leading characters as match has (wherever match was found),
     * trims again, and removes one leading "-". Example: "Basketball - NBA" with "basketball"
     * gives "NBA". If nothing is left, substring(0,1) throws and the empty text is returned.
     */
    private String processSportText(String league, String match) {
        String tempNewLeague = new String(league);
        try {
            tempNewLeague = tempNewLeague.trim();
            tempNewLeague = tempNewLeague.substring(match.length());
            tempNewLeague = tempNewLeague.trim();
            String firstChar = tempNewLeague.substring(0,1);
            if ( firstChar.equalsIgnoreCase("-") ) {
                tempNewLeague = tempNewLeague.substring(1);
                tempNewLeague = tempNewLeague.trim();
            }
        } catch ( Exception ex ) {
        }
        return tempNewLeague;
    }

    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_FOOTBALL = 1;
    public static final int TYPE_TENNIS = 2;
    public static final int TYPE_BASKET = 3;
    public static final int TYPE_HOCKEY = 4;
    public static final int TYPE_HANDBALL = 5;
    public static final int TYPE_VOLLEY = 6;
    public static final int TYPE_BASEBALL = 7;
    public static final int TYPE_SNOOKER = 8;
    public static final int TYPE_BADMINTON = 91;
    public static final int TYPE_TABLETENNIS = 92;
    public static final int TYPE_ESPORTS = 93;
    public static final int TYPE_DARTS = 94;
    public static final int TYPE_UNSET = -1;



}
