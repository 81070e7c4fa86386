/*
 * Shows one match's details. onCreateView inflates the layout, and onActivityCreated sets up a
 * rating prompt and a footer banner and starts a Volley request for the match. The JSON reply is
 * parsed with Gson into a RemoteGameEx. initInterface then fills the header and four tab panels:
 * odds, standings, head-to-head and statistics. The tab setup must run before the panels are
 * filled, because it assigns the panel fields they add rows to. The views_N lists hold
 * head-to-head rows added on demand, and they persist across "Show More"/"Show Less" toggles.
 */
package com.evvirio.paradigm.app.ui;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.evvirio.paradigm.R;
import com.evvirio.paradigm.app.storage.RemoteGame;
import com.evvirio.paradigm.app.storage.RemoteGameEx;
import com.evvirio.paradigm.app.storage.Standing;
import com.evvirio.paradigm.app.storage.Statistic;
import com.evvirio.paradigm.app.storage.nomenclator.NomGameContainer;
import com.evvirio.paradigm.app.storage.nomenclator.NomenclatorHandler;
import com.evvirio.paradigm.helper.backup.SharedPrefsHandler;
import com.evvirio.paradigm.helper.helpers.AppUtils;
import com.evvirio.paradigm.helper.helpers.smartbanners.SmartBannerView;
import com.evvirio.paradigm.helper.singleton.GlobalSingleton;
import com.evvirio.paradigm.helper.ui.base.BaseFragment;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.LinkedTreeMap;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameDetailsFragment extends BaseFragment {
    public GameDetailsFragment() {
    }

    /**
     * Read when the request URL is built in startDownload, which runs from onActivityCreated, so
     * it must be assigned before then.
     */
    public String match_id;

    /**
     * Extra rows for the three head-to-head lists (direct meetings, home team form, away team
     * form). Each list stays null until its first "Show More" click inflates the rows; later
     * clicks only toggle their visibility.
     */
    ArrayList<View> views_1;
    ArrayList<View> views_2;
    ArrayList<View> views_3;

    private static final String[] colors = {
            "#004781",
            "#840029",
            "#cd0083",
            "#4e4e4e",
            "#c40002"
    };

    /**
     * The four tab buttons. They are assigned in initSelection and restyled together by
     * unselectTabs.
     */
    TextView txt_odds;
    TextView txt_standings;
    TextView txt_h2h;
    TextView txt_stats;

    /**
     * The panels behind the tabs. The panels for odds, standings and stats are also the containers
     * that initOdds, initStandings and initStats append rows to, so initSelection must assign them
     * first.
     */
    LinearLayout parent_odds;
    LinearLayout parent_standings;
    LinearLayout parent_h2h;
    LinearLayout parent_stats;
    ScrollView scroll;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is the base-class field that every lookup in this class goes through.
        rootView = inflater.inflate(R.layout.fragment_game_details, null);
        // A new layout holds none of the extra H2H rows that "Show More" added to an earlier one.
        views_1 = null;
        views_2 = null;
        views_3 = null;

        return rootView;
    }

    /**
     * Shows the rating prompt only when the feature is on and the user has not rated yet.
     */
    private void initRateView() {
        View rateView = rootView.findViewById(R.id.rateView);
        if (!GlobalSingleton.rateCoveringGamesEnabled() || AppUtils.getDidRate(getContext())) {
            rateView.setVisibility(View.GONE);
        } else {
            rateView.setVisibility(View.VISIBLE);
            // Tapping saves the rated flag before opening the rating flow, so the prompt is not
            // offered again on later screens.
            rateView.setOnClickListener(v -> {
                AppUtils.saveDidRate(getContext());
                AppUtils.rateUs(getContext());

                // The prompt stays visible for 5000 ms after the tap, then hides. Any exception
                // from touching the view at that later time is swallowed.
                new Handler().postDelayed(() -> {
                    try {
                        rateView.setVisibility(View.GONE);
                    } catch (Exception ign) {
                    }
                }, 5000);
            });
            // Close only hides the prompt for this view and saves no flag, so it appears again the
            // next time this fragment is created.
            rateView.findViewById(R.id.closeRate).setOnClickListener(v->{
                rateView.setVisibility(View.GONE);
            });
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The download starts right away. Its reply arrives later on the main thread, after this
        // method has returned, and the banner below may appear before the data does.
        initRateView();
        startDownload();

        RelativeLayout footerBanner = rootView.findViewById(R.id.footer_banner);

        if (footerBanner!=null) {
            try {
                // Any failure while building the banner is ignored, so the screen works without
                // it.
                SmartBannerView.buildBannerWithSettings(GlobalSingleton.getInstance().getActivity(), GlobalSingleton.smartBannersMap.get(12), footerBanner);
            } catch (Exception ignored) {
            }
        }

    }

    /**
     * Shows the loading state, then queues a GET for the match. The request carries match_id and
     * the saved user id as query parameters.
     */
    private void startDownload() {
        showLoading();

        RequestQueue queue = GlobalSingleton.getRequestQueue(getActivity());

        String url ="http://www.scores-backend.example/clients/apex/apps/paradigm/appApi_client.php?app=GLOBAL4&fn=getGameDetails&match_id="+match_id+"&user_id="+ SharedPrefsHandler.getSavedUserId(getActivity());
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                response -> {
                    RemoteGameEx remoteGameEx = new RemoteGameEx();

                    try {
                        // Loading is hidden before parsing starts. A reply that then fails to
                        // parse still clears the spinner, but the screen stays unfilled with no
                        // message.
                        hideLoading();

                        // Only the first element of the "games" array is used. A missing or empty
                        // array throws, which the outer catch swallows.
                        JSONArray jsonArray = new JSONObject(response).getJSONArray("games");
                        JSONObject jsonObject = jsonArray.getJSONObject(0);

                        Gson gson = new GsonBuilder().create();
                        remoteGameEx = gson.fromJson(jsonObject.toString(), RemoteGameEx.class);
                        try {
                            // When the statistics field arrives as a JSON array, Gson leaves it as
                            // a generic list of maps. Serializing that list back to JSON and
                            // parsing it as Statistic[] gives typed objects. In any other case
                            // statistics_data stays null and initStats draws nothing.
                            if (remoteGameEx.statistics!=null && remoteGameEx.statistics instanceof ArrayList) {
                                String str = gson.toJson(remoteGameEx.statistics);
                                remoteGameEx.statistics_data = gson.fromJson(str, Statistic[].class);
                            }
                        } catch (Exception ign){}

                        // Any exception thrown while building the interface is also swallowed
                        // here, which can leave later sections empty.
                        initInterface(remoteGameEx);
                    } catch (Exception ignored) {
                    }
                }, error -> {
                    // A network or HTTP error hides the loading state and shows a toast. The
                    // request is not retried.
                    hideLoading();
                    showToastRelease("Service temporary unavailable. Please try again Later.");
        });

        queue.add(stringRequest);
    }

    /**
     * initSelection must come before the panel fillers, since they add rows to the panel fields it
     * assigns.
     */
    private void initInterface(RemoteGameEx game) {
        initHeader(game);
        initSelection();

        initOdds(game);
        initStandings(game);
        initH2H(game);
        initStats(game);

        initSyndicateAction();
    }

    private void initHeader(RemoteGameEx game) {
        TextView txt_league = rootView.findViewById(R.id.league);
        TextView txt_1 = rootView.findViewById(R.id.team_1);
        TextView txt_2 = rootView.findViewById(R.id.team_2);
        TextView txt_score_1 = rootView.findViewById(R.id.score_1);
        TextView txt_score_2 = rootView.findViewById(R.id.score_2);
        ImageView img_1 = rootView.findViewById(R.id.img_1);
        ImageView img_2 = rootView.findViewById(R.id.img_2);

        // The header line joins country, league and match time.
        txt_league.setText(game.country_name+ ": "+game.league_name+" | "+game.match_time);
        txt_1.setText(game.match_hometeam_name);
        txt_2.setText(game.match_awayteam_name);

        // A score is shown only when it is non-empty and match_status does not parse as an
        // integer. Otherwise the slot shows "-". Any extra score text from getExtraScoreTeam_N is
        // appended after the base score.
        if (game.match_hometeam_score.length()>0&&!AppUtils.isInt(game.match_status)) {
            txt_score_1.setText(game.match_hometeam_score + game.getExtraScoreTeam_1());
        } else {
            txt_score_1.setText("-");
        }

        if (game.match_awayteam_score.length()>0&&!AppUtils.isInt(game.match_status)) {
            txt_score_2.setText(game.match_awayteam_score + game.getExtraScoreTeam_2());
        } else {
            txt_score_2.setText("-");
        }

        // Highlighting compares only the base scores. With home "2" and away "1", the home score
        // gets the inverted colors and the away score stays plain. With equal or non-numeric
        // scores, both stay plain.
        if (AppUtils.isInt(game.match_hometeam_score)&&AppUtils.isInt(game.match_awayteam_score)&&!AppUtils.isInt(game.match_status)) {
            int score_1 = Integer.parseInt(game.match_hometeam_score);
            int score_2 = Integer.parseInt(game.match_awayteam_score);

            if (score_1>score_2) {
                txt_score_1.setTextColor(Color.parseColor("#ffffff"));
                txt_score_1.setBackgroundColor(Color.parseColor("#012327"));
                txt_score_2.setTextColor(Color.parseColor("#012327"));
            } else if (score_1<score_2) {
                txt_score_1.setTextColor(Color.parseColor("#012327"));
                txt_score_2.setTextColor(Color.parseColor("#ffffff"));
                txt_score_2.setBackgroundColor(Color.parseColor("#012327"));
            } else {
                txt_score_1.setTextColor(Color.parseColor("#012327"));
                txt_score_2.setTextColor(Color.parseColor("#012327"));
            }
        } else {
            txt_score_1.setTextColor(Color.parseColor("#012327"));
            txt_score_2.setTextColor(Color.parseColor("#012327"));
        }

        // A badge is loaded only for a non-empty URL. Otherwise the image view keeps whatever its
        // layout defines.
        if (game.team_home_badge!=null&&game.team_home_badge.length()>0) {
            Picasso.get().load(game.team_home_badge).into(img_1);
        }

        if (game.team_away_badge!=null&&game.team_away_badge.length()>0) {
            Picasso.get().load(game.team_away_badge).into(img_2);
        }
    }

    /**
     * Turns one past game into a W/D/L letter from the point of view of the current match's home
     * team (side 1) or away team (side 2). A win counts whether that team played home or away in
     * the past game; names are compared without case. For example, with the past game "A 2:1 B":
     * if the home team is A the letter is W, and if it is B the letter is L. A game where neither
     * name matches and the scores differ also gets L.
     */
    private void setTxtvDetails(TextView resultTextView, RemoteGame pastGame, RemoteGameEx game, int side) {
        String resultLetter = "D";
        String backgroundColor = "#d7a315";

        try {
            if (side==1) { // home
                if ((Integer.parseInt(pastGame.match_hometeam_score)>Integer.parseInt(pastGame.match_awayteam_score)&&pastGame.match_hometeam_name.equalsIgnoreCase(game.match_hometeam_name))||
                        (Integer.parseInt(pastGame.match_hometeam_score)<Integer.parseInt(pastGame.match_awayteam_score)&&pastGame.match_awayteam_name.equalsIgnoreCase(game.match_hometeam_name))) {
                    resultLetter = "W";
                    backgroundColor = "#177f1c";
                } else if (Integer.parseInt(pastGame.match_hometeam_score)==Integer.parseInt(pastGame.match_awayteam_score)) {
                    resultLetter = "D";
                    backgroundColor = "#d7a315";
                } else  {
                    resultLetter = "L";
                    backgroundColor = "#ab0809";
                }
            } else { // away
                if ((Integer.parseInt(pastGame.match_hometeam_score)>Integer.parseInt(pastGame.match_awayteam_score)&&pastGame.match_hometeam_name.equalsIgnoreCase(game.match_awayteam_name))||
                        (Integer.parseInt(pastGame.match_hometeam_score)<Integer.parseInt(pastGame.match_awayteam_score)&&pastGame.match_awayteam_name.equalsIgnoreCase(game.match_awayteam_name))) {
                    resultLetter = "W";
                    backgroundColor = "#177f1c";
                } else if (Integer.parseInt(pastGame.match_hometeam_score)==Integer.parseInt(pastGame.match_awayteam_score)) {
                    resultLetter = "D";
                    backgroundColor = "#d7a315";
                } else  {
                    resultLetter = "L";
                    backgroundColor = "#ab0809";
                }
            }
        } catch (Exception ex) {
            // A score that does not parse leaves the default letter D but switches the background
            // to the fallback colour.
            backgroundColor = "#ffffff";
            ex.printStackTrace();
        }

        resultTextView.setText(resultLetter);
        resultTextView.setBackgroundColor(Color.parseColor(backgroundColor));
    }

    /**
     * Finds the tabs and panels and wires each tab to reset all tabs, hide all panels, then show
     * its own panel and mark itself selected. Every click also scrolls to the top, so a newly
     * opened panel starts at its beginning.
     */
    private void initSelection() {
        scroll = rootView.findViewById(R.id.scroll);

        txt_odds = rootView.findViewById(R.id.btn_odds);
        txt_standings = rootView.findViewById(R.id.btn_standings);
        txt_h2h = rootView.findViewById(R.id.btn_h2h);
        txt_stats = rootView.findViewById(R.id.btn_stats);

        parent_odds = rootView.findViewById(R.id.parent_odds);
        parent_standings = rootView.findViewById(R.id.parent_standings);
        parent_h2h = rootView.findViewById(R.id.parent_h2h);
        parent_stats = rootView.findViewById(R.id.parent_stats);

        txt_odds.setOnClickListener(v -> {
            scroll.fullScroll(ScrollView.FOCUS_UP);
            unselectTabs();
            hideTabs();
            parent_odds.setVisibility(View.VISIBLE);
            v.setBackgroundColor(Color.parseColor("#eeeeee"));
            ((TextView) v).setTextColor(Color.parseColor("#012327"));
        });

        txt_standings.setOnClickListener(v -> {
            scroll.fullScroll(ScrollView.FOCUS_UP);
            unselectTabs();
            hideTabs();
            parent_standings.setVisibility(View.VISIBLE);
            v.setBackgroundColor(Color.parseColor("#eeeeee"));
            ((TextView) v).setTextColor(Color.parseColor("#012327"));
        });

        txt_h2h.setOnClickListener(v -> {
            scroll.fullScroll(ScrollView.FOCUS_UP);
            unselectTabs();
            hideTabs();
            parent_h2h.setVisibility(View.VISIBLE);
            v.setBackgroundColor(Color.parseColor("#eeeeee"));
            ((TextView) v).setTextColor(Color.parseColor("#012327"));
        });

        txt_stats.setOnClickListener(v -> {
            scroll.fullScroll(ScrollView.FOCUS_UP);
            unselectTabs();
            hideTabs();
            parent_stats.setVisibility(View.VISIBLE);
            v.setBackgroundColor(Color.parseColor("#eeeeee"));
            ((TextView) v).setTextColor(Color.parseColor("#012327"));
        });

        // Clicking the odds tab programmatically makes odds the panel shown first.
        txt_odds.callOnClick();
    }

    private void hideTabs() {
        parent_odds.setVisibility(View.GONE);
        parent_standings.setVisibility(View.GONE);
        parent_h2h.setVisibility(View.GONE);
        parent_stats.setVisibility(View.GONE);
    }

    private void unselectTabs() {
        // Unselected tabs use the app colour from resources, taken through the shared activity
        // rather than this fragment's context.
        txt_odds.setBackgroundColor(GlobalSingleton.activity.getResources().getColor(R.color.colorApp));
        txt_standings.setBackgroundColor(GlobalSingleton.activity.getResources().getColor(R.color.colorApp));
        txt_h2h.setBackgroundColor(GlobalSingleton.activity.getResources().getColor(R.color.colorApp));
        txt_stats.setBackgroundColor(GlobalSingleton.activity.getResources().getColor(R.color.colorApp));

        txt_odds.setTextColor(Color.parseColor("#ffffff"));
        txt_standings.setTextColor(Color.parseColor("#ffffff"));
        txt_h2h.setTextColor(Color.parseColor("#ffffff"));
        txt_stats.setTextColor(Color.parseColor("#ffffff"));
    }

    /**
     * Fills the odds panel from the nomenclator layout, where each outer array is one table row
     * and each container is one cell. Odds values come from odds_cmp, which Gson yields as a
     * LinkedTreeMap only when the JSON field is an object. In any other case the panel stays
     * empty.
     */
    private void initOdds(RemoteGameEx game) {
        if (!(game.odds_cmp instanceof LinkedTreeMap)) {
            return;
        }

        LinkedTreeMap oddsMap = (LinkedTreeMap) game.odds_cmp;

        // A horizontal row container is added to the panel before its cells are inflated into it.
        for (NomGameContainer[] tableRow : NomenclatorHandler.loadNomenclatoare(getActivity()).odds_format_game_screen) {
            LinearLayout parentCell = (LinearLayout)  View.inflate(getActivity(), R.layout.cell_parent_odd, null);
            LinearLayout parent = parentCell.findViewById(R.id.parent);
            parent_odds.addView(parentCell);

            for (NomGameContainer nomGameContainer : tableRow) {
                View cellOdd =  View.inflate(getActivity(), R.layout.cell_odd, null);
                TextView txt_oddz_1 = cellOdd.findViewById(R.id.txt_oddz);
                TextView txt_oddz_2 = cellOdd.findViewById(R.id.txt_oddz_2);
                TextView txt_oddz_txt = cellOdd.findViewById(R.id.txt_oddz_txt);

                // An "empty" cell keeps its slot but makes its text invisible.
                if (nomGameContainer.type.equalsIgnoreCase("empty")) {
                    txt_oddz_1.setVisibility(View.INVISIBLE);
                }

                if (nomGameContainer.type.equalsIgnoreCase("gray")) {
                    // Odds are looked up by the container's code in lower case, and the map
                    // entry's "odd" value is shown after the title. A code missing from the map
                    // shows "N/A".
                    LinkedTreeMap oddTree = (LinkedTreeMap) oddsMap.get(nomGameContainer.code.toLowerCase());
                    String odd = "";
                    if (oddTree!=null) {
                        odd = (String) oddTree.get("odd");
                    } else {
                        odd = "N/A";
                    }
                    txt_oddz_1.setText(nomGameContainer.title+ odd);
                } else if (nomGameContainer.type.equalsIgnoreCase("pink")) {
                    txt_oddz_1.setVisibility(View.GONE);
                    txt_oddz_2.setVisibility(View.GONE);
                    txt_oddz_txt.setText(nomGameContainer.title);
                }

                // For non-label cells, a second value view that is blank or reads "1.00" is
                // replaced. It becomes " N/A" when the first view has text, or is cleared when the
                // first view is blank.
                if (!nomGameContainer.type.equalsIgnoreCase("pink")&&(txt_oddz_2.getText().toString().trim().equalsIgnoreCase("1.00")||txt_oddz_2.getText().toString().trim().length()==0)) {
                    if (txt_oddz_1.getText().toString().length()>0) {
                        txt_oddz_2.setText(" N/A");
                    } else {
                        txt_oddz_2.setText("");
                    }
                }

                parent.addView(cellOdd);


                // Cells get zero width and share the row by weight. A label cell weighs 50 against
                // 15 for a value cell, so it takes over three times the width. An "empty" cell
                // gets weight 0 and so no share of the row.
                int itemWeight = 0;
                if (nomGameContainer.type.equalsIgnoreCase("pink")) {
                    itemWeight = 50;
                } else if (nomGameContainer.type.equalsIgnoreCase("gray")) {
                    itemWeight = 15;
                }
                LinearLayout.LayoutParams layoutParams =
                        new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, itemWeight);
                cellOdd.setLayoutParams(layoutParams);
            }
        }
    }

    private void initSyndicateAction() {

    }

    /**
     * Builds one row per standing in the order the server sent them. A null list leaves the
     * standings panel empty.
     */
    private void initStandings(RemoteGameEx game) {
        if (game.standing==null) {
            return;
        }

        int index = 1;
        for (Standing standing : game.standing) {
            LinearLayout cellStandings =  (LinearLayout) View.inflate(getActivity(), R.layout.cell_standings, null);
            // index starts at 1, so the first, third and later odd rows get the tinted background,
            // giving stripes from the top row down.
            if (index%2!=0) {
                cellStandings.setBackgroundColor(Color.parseColor("#f3f3f3"));
            }

            TextView txt_title = cellStandings.findViewById(R.id.txt_title);
            TextView txt_gp = cellStandings.findViewById(R.id.txt_gp);
            TextView txt_g = cellStandings.findViewById(R.id.txt_g);
            TextView txt_p = cellStandings.findViewById(R.id.txt_p);

            // The post-increment shows the current position and then advances it, so rows read
            // "1.Team", "2.Team" and so on.
            txt_title.setText((index++) + "." +standing.team_name);

            // Rows for the two teams of this match are shown bold and in the highlight colour.
            if (standing.team_id==game.match_hometeam_id||standing.team_id==game.match_awayteam_id) {
                txt_title.setTypeface(null, Typeface.BOLD);
                txt_title.setTextColor(Color.parseColor("#e81d1d"));
            }

            try {
                // Games played is derived as wins plus draws plus losses, for example 10 + 3 + 2
                // gives "15". Any non-numeric part shows "-" instead.
                txt_gp.setText((Integer.parseInt(standing.overall_league_W)+Integer.parseInt(standing.overall_league_D)+Integer.parseInt(standing.overall_league_L))+"");
            } catch (NumberFormatException e) {
                txt_gp.setText("-");
            }
            txt_g.setText(standing.overall_league_GF+" : "+standing.overall_league_GA);
            txt_p.setText(standing.overall_league_PTS);

            parent_standings.addView(cellStandings);
        }
    }

    /**
     * Fills three head-to-head sections: direct meetings, recent home-team results and recent
     * away-team results. Each list shows its first five games at once and appends the rest on
     * demand behind its toggle button. For the two team lists, the first five results also drive
     * five W/D/L badges.
     */
    private void initH2H(RemoteGameEx game) {
        TextView team_1_h2h = rootView.findViewById(R.id.team_1_h2h);
        TextView team_2_h2h = rootView.findViewById(R.id.team_2_h2h);
        team_1_h2h.setText("1.   "+game.match_hometeam_name.toUpperCase());
        team_2_h2h.setText("2.   "+game.match_awayteam_name.toUpperCase());

        TextView txt_h2h_1_1 = rootView.findViewById(R.id.txt_h2h_1_1);
        TextView txt_h2h_1_2 = rootView.findViewById(R.id.txt_h2h_1_2);
        TextView txt_h2h_1_3 = rootView.findViewById(R.id.txt_h2h_1_3);
        TextView txt_h2h_1_4 = rootView.findViewById(R.id.txt_h2h_1_4);
        TextView txt_h2h_1_5 = rootView.findViewById(R.id.txt_h2h_1_5);

        TextView txt_h2h_2_1 = rootView.findViewById(R.id.txt_h2h_2_1);
        TextView txt_h2h_2_2 = rootView.findViewById(R.id.txt_h2h_2_2);
        TextView txt_h2h_2_3 = rootView.findViewById(R.id.txt_h2h_2_3);
        TextView txt_h2h_2_4 = rootView.findViewById(R.id.txt_h2h_2_4);
        TextView txt_h2h_2_5 = rootView.findViewById(R.id.txt_h2h_2_5);

        TextView title_1 = rootView.findViewById(R.id.title_1_h);
        TextView title_2 = rootView.findViewById(R.id.title_2_h);
        TextView title_3 = rootView.findViewById(R.id.title_3_h);

        TextView load_1 = rootView.findViewById(R.id.load_1);
        TextView load_2 = rootView.findViewById(R.id.load_2);
        TextView load_3 = rootView.findViewById(R.id.load_3);


        // Without head-to-head data, both form strips, all titles and all toggle buttons are
        // hidden. The list containers are left empty.
        if (game.h2h==null) {
            rootView.findViewById(R.id.parent_form_1).setVisibility(View.GONE);
            rootView.findViewById(R.id.parent_form_2).setVisibility(View.GONE);
            title_1.setVisibility(View.GONE);
            title_2.setVisibility(View.GONE);
            title_3.setVisibility(View.GONE);
            load_1.setVisibility(View.GONE);
            load_2.setVisibility(View.GONE);
            load_3.setVisibility(View.GONE);
            return;
        }

        LinearLayout parent_1 = rootView.findViewById(R.id.parent_1);
        LinearLayout parent_2 = rootView.findViewById(R.id.parent_2);
        LinearLayout parent_3 = rootView.findViewById(R.id.parent_3);


        // Names pass through Html.fromHtml, so any markup or entities in them are rendered.
        title_2.setText(Html.fromHtml(""+game.match_hometeam_name));
        title_3.setText(Html.fromHtml(""+game.match_awayteam_name));

        RemoteGame[] remoteGames = getFirstFiveItems(game.h2h.firstTeam_VS_secondTeam);
        RemoteGame[] remoteGames_last = getLastItems(game.h2h.firstTeam_VS_secondTeam);

        // With no games, the button text becomes "No Games" and no click listener is set, so it
        // does nothing. With five or fewer games there is nothing extra to load, so the button is
        // hidden.
        if (remoteGames.length==0) {
            load_1.setText("No Games");
            parent_1.setVisibility(View.GONE);
        } else {
            if (remoteGames_last.length<1) {
                load_1.setVisibility(View.GONE);
            }
            boolean isFirst = false;
            for (RemoteGame remoteGame : remoteGames) {
                View cellH2H = getDirectH2HView(remoteGame);
                // The first row hides its top bar so separators appear only between rows.
                if (!isFirst) {
                    cellH2H.findViewById(R.id.bar_top).setVisibility(View.GONE);
                    isFirst = true;
                }
                parent_1.addView(cellH2H);
            }

            // The button's own label is the toggle state. The first "Show More" inflates the games
            // past the fifth and caches them in views_1. Later clicks only show or hide those
            // cached rows and never inflate them again.
            load_1.setOnClickListener(v -> {
                if (load_1.getText().toString().equalsIgnoreCase("Show More")) {
                    if (views_1!=null) {
                        for (View v1 : views_1) {
                            v1.setVisibility(View.VISIBLE);
                        }
                    } else {
                        views_1 = new ArrayList<>();
                        for (RemoteGame remoteGame_1 : remoteGames_last) {
                            View cellH2H_1 = getDirectH2HView(remoteGame_1);
                            views_1.add(cellH2H_1);
                            parent_1.addView(cellH2H_1);
                        }
                    }
                    load_1.setText("Show Less");
                } else {
                    if (views_1!=null) {
                        for (View v1 : views_1) {
                            v1.setVisibility(View.GONE);
                        }
                    }
                    load_1.setText("Show More");
                }
            });
        }

        RemoteGame[] remoteGamesFirstTeam = getFirstFiveItems(game.h2h.firstTeam_lastResults);
        RemoteGame[] remoteGamesFirstTeam_last = getLastItems(game.h2h.firstTeam_lastResults);

        if (remoteGamesFirstTeam.length==0) {
            load_2.setText("No Games");
            parent_2.setVisibility(View.GONE);
        } else {
            if (remoteGamesFirstTeam_last.length<1) {
                load_2.setVisibility(View.GONE);
            }

            // Each badge is filled separately. With fewer than five games, the missing indexes
            // throw and are caught, and those badges keep their layout defaults.
            try {
                setTxtvDetails(txt_h2h_1_1, remoteGamesFirstTeam[0], game,1);
            } catch (Exception ex) {}
            try {
                setTxtvDetails(txt_h2h_1_2, remoteGamesFirstTeam[1], game,1);
            } catch (Exception ex) {}
            try {
                setTxtvDetails(txt_h2h_1_3, remoteGamesFirstTeam[2], game,1);
            } catch (Exception ex) {}
            try {
                setTxtvDetails(txt_h2h_1_4, remoteGamesFirstTeam[3], game,1);
            } catch (Exception ex) {}
            try {
                setTxtvDetails(txt_h2h_1_5, remoteGamesFirstTeam[4], game,1);
            } catch (Exception ex) {}

            boolean isFirst = false;
            for (RemoteGame remoteGame : remoteGamesFirstTeam) {
                // Scores are coloured from the home team's point of view, as defined in
                // getH2HView.
                View cellH2H = getH2HView(remoteGame, game.match_hometeam_name);
                if (!isFirst) {
                    cellH2H.findViewById(R.id.bar_top).setVisibility(View.GONE);
                    isFirst = true;
                }
                parent_2.addView(cellH2H);
            }

            // Same toggle as the direct-meetings list, but cached in views_2 and built with
            // getH2HView for the home team.
            load_2.setOnClickListener(v -> {
                if (load_2.getText().toString().equalsIgnoreCase("Show More")) {
                    if (views_2!=null) {
                        for (View v1 : views_2) {
                            v1.setVisibility(View.VISIBLE);
                        }
                    } else {
                        views_2 = new ArrayList<>();
                        for (RemoteGame remoteGame_1 : remoteGamesFirstTeam_last) {
                            View cellH2H_1 = getH2HView(remoteGame_1, game.match_hometeam_name);
                            views_2.add(cellH2H_1);
                            parent_2.addView(cellH2H_1);
                        }
                    }
                    load_2.setText("Show Less");
                } else {
                    if (views_2!=null) {
                        for (View v1 : views_2) {
                            v1.setVisibility(View.GONE);
                        }
                    }
                    load_2.setText("Show More");
                }
            });
        }


        RemoteGame[] remoteGamesSecondTeam = getFirstFiveItems(game.h2h.secondTeam_lastResults);
        RemoteGame[] remoteGamesSecondTeam_last = getLastItems(game.h2h.secondTeam_lastResults);

        if (remoteGamesSecondTeam.length==0) {
            load_3.setText("No Games");
            parent_3.setVisibility(View.GONE);
        } else {
            if (remoteGamesSecondTeam_last.length<1) {
                load_3.setVisibility(View.GONE);
            }

            // Side 2 judges each past game from the away team's point of view. As above, missing
            // indexes leave the later badges unchanged.
            try {
                setTxtvDetails(txt_h2h_2_1, remoteGamesSecondTeam[0], game,2);
            } catch (Exception ex) {}
            try {
                setTxtvDetails(txt_h2h_2_2, remoteGamesSecondTeam[1], game,2);
            } catch (Exception ex) {}
            try {
                setTxtvDetails(txt_h2h_2_3, remoteGamesSecondTeam[2], game,2);
            } catch (Exception ex) {}
            try {
                setTxtvDetails(txt_h2h_2_4, remoteGamesSecondTeam[3], game,2);
            } catch (Exception ex) {}
            try {
                setTxtvDetails(txt_h2h_2_5, remoteGamesSecondTeam[4], game,2);
            } catch (Exception ex) {}

            boolean isFirst = false;
            for (RemoteGame remoteGame : remoteGamesSecondTeam) {
                View cellH2H = getH2HView(remoteGame, game.match_awayteam_name);
                if (!isFirst) {
                    cellH2H.findViewById(R.id.bar_top).setVisibility(View.GONE);
                    isFirst = true;
                }
                parent_3.addView(cellH2H);
            }

            // Same toggle again, cached in views_3 and built for the away team.
            load_3.setOnClickListener(v -> {
                if (load_3.getText().toString().equalsIgnoreCase("Show More")) {
                    if (views_3!=null) {
                        for (View v1 : views_3) {
                            v1.setVisibility(View.VISIBLE);
                        }
                    } else {
                        views_3 = new ArrayList<>();
                        for (RemoteGame remoteGame_1 : remoteGamesSecondTeam_last) {
                            View cellH2H_1 = getH2HView(remoteGame_1, game.match_awayteam_name);
                            views_3.add(cellH2H_1);
                            parent_3.addView(cellH2H_1);
                        }
                    }
                    load_3.setText("Show Less");
                } else {
                    if (views_3!=null) {
                        for (View v1 : views_3) {
                            v1.setVisibility(View.GONE);
                        }
                    }
                    load_3.setText("Show More");
                }
            });
        }
    }

    /**
     * Builds a neutral row for a direct meeting by highlighting the winning team's name. A draw or
     * non-numeric score leaves both names plain.
     */
    private View getDirectH2HView(RemoteGame remoteGame) {
        View cellH2H = View.inflate(getActivity(), R.layout.cell_h2h, null);

        TextView txt_team_1 = cellH2H.findViewById(R.id.txt_team_1);
        TextView txt_team_2 = cellH2H.findViewById(R.id.txt_team_2);
        TextView txt_score = cellH2H.findViewById(R.id.txt_score);

        txt_team_1.setText(remoteGame.match_hometeam_name);
        txt_team_2.setText(remoteGame.match_awayteam_name);
        txt_score.setText(remoteGame.match_hometeam_score+":"+remoteGame.match_awayteam_score);

        try {
            int res_1 = Integer.parseInt(remoteGame.match_hometeam_score);
            int res_2 = Integer.parseInt(remoteGame.match_awayteam_score);

            if (res_1>res_2) {
                txt_team_1.setBackgroundColor(GlobalSingleton.activity.getResources().getColor(R.color.colorApp));
                txt_team_1.setTextColor(Color.parseColor("#ffffff"));
            } else if (res_2>res_1) {
                txt_team_2.setBackgroundColor(GlobalSingleton.activity.getResources().getColor(R.color.colorApp));
                txt_team_2.setTextColor(Color.parseColor("#ffffff"));
            }
        } catch (Exception ignored) {}
        return cellH2H;
    }

    /**
     * Builds a result row coloured from the point of view of the team `who`: win, loss and draw
     * each get their own score background. A `who` that does not match the home name, whether it
     * was away or named neither team, is judged as the away side. For example, with who = A and
     * the game "B 0:2 A", isHome is false and 2 > 0, so the row shows a win.
     */
    private View getH2HView(RemoteGame remoteGame, String who) {
        View cellH2H = View.inflate(getActivity(), R.layout.cell_h2h, null);

        TextView txt_team_1 = cellH2H.findViewById(R.id.txt_team_1);
        TextView txt_team_2 = cellH2H.findViewById(R.id.txt_team_2);
        TextView txt_score = cellH2H.findViewById(R.id.txt_score);

        txt_team_1.setText(remoteGame.match_hometeam_name);
        txt_team_2.setText(remoteGame.match_awayteam_name);
        txt_score.setText(remoteGame.match_hometeam_score+":"+remoteGame.match_awayteam_score);

        try {
            boolean isHome = (remoteGame.match_hometeam_name.equalsIgnoreCase(who)?true:false);
            int score_1 = Integer.parseInt(remoteGame.match_hometeam_score);
            int score_2 = Integer.parseInt(remoteGame.match_awayteam_score);

            if (isHome) {
                if (score_1 > score_2) {
                    txt_score.setBackgroundColor(Color.parseColor("#0ab255"));
                } else if (score_2>score_1) {
                    txt_score.setBackgroundColor(Color.parseColor("#e81d1d"));
                } else {
                    txt_score.setBackgroundColor(Color.parseColor("#dbc406"));
                }
            } else {
                if (score_1 > score_2) {
                    txt_score.setBackgroundColor(Color.parseColor("#e81d1d"));
                } else if (score_2>score_1) {
                    txt_score.setBackgroundColor(Color.parseColor("#0ab255"));
                } else {
                    txt_score.setBackgroundColor(Color.parseColor("#dbc406"));
                }
            }
        } catch (Exception ignored) {
        }

        return cellH2H;
    }

    /**
     * Returns at most the first five games, keeping their order. Seven games give indexes 0 to 4,
     * three games give all three, and an empty input gives an empty array.
     */
    private RemoteGame[] getFirstFiveItems(RemoteGame[] fullRemoteGames) {
        int length = Math.min(5, fullRemoteGames.length);

        RemoteGame[] remoteGames = new RemoteGame[length];

        for (int i = 0; i < length; i++) {
            remoteGames[i] = fullRemoteGames[i];
        }

        return remoteGames;
    }

    /**
     * Returns everything after the first five, so together with getFirstFiveItems it splits a list
     * with no overlap. Seven games give indexes 5 and 6, and five or fewer give an empty array.
     */
    private RemoteGame[] getLastItems(RemoteGame[] fullRemoteGames) {
        if (fullRemoteGames.length>5) {
            RemoteGame[] remoteGames = new RemoteGame[fullRemoteGames.length - 5];

            for (int i = 0; i < fullRemoteGames.length - 5; i++) {
                remoteGames[i] = fullRemoteGames[i + 5];
            }

            return remoteGames;
        } else {
            return new RemoteGame[0];
        }
    }

    /**
     * Adds one row per statistic, with the home value, the upper-cased type and the away value,
     * plus a bar showing the home share.
     */
    private void initStats(RemoteGameEx game) {
        if (game.statistics_data==null) {
            return;
        }

        for (Statistic statistic : game.statistics_data) {
            LinearLayout cellStatistic = (LinearLayout)  View.inflate(getActivity(), R.layout.cell_statistic, null);
            TextView textView_tem_home = cellStatistic.findViewById(R.id.txt_1);
            TextView textView_tem_title = cellStatistic.findViewById(R.id.txt_title);
            TextView textView_tem_away = cellStatistic.findViewById(R.id.txt_2);

            textView_tem_home.setText(statistic.home);
            textView_tem_title.setText(statistic.type.toUpperCase());
            textView_tem_away.setText(statistic.away);

            // Values may be decimals; one that is missing or no number shows with no bar.
            float homeValue = 0;
            float awayValue = 0;
            try {
                homeValue = Float.parseFloat(statistic.home.replace("%", ""));
                awayValue = Float.parseFloat(statistic.away.replace("%", ""));
            } catch (Exception ignored) {
            }

            LinearLayout parent_percentage = cellStatistic.findViewById(R.id.parent_percentage);
            View view_percentage = cellStatistic.findViewById(R.id.bar_percentage);

            // The bar's weight is the home value out of the sum of both values. For example, "60%"
            // and "40%" give a weight of 60 out of 100, so the bar fills 60% of the track.
            parent_percentage.setWeightSum(homeValue+awayValue);

            // The bar's existing layout params are edited in place before the row is added to the
            // panel, so the new weight is in effect when the row is first laid out.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view_percentage.getLayoutParams();
            params.weight = homeValue;
            parent_stats.addView(cellStatistic);

        }
    }
}
