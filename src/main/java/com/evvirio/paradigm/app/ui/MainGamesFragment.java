/*
 * Shows one day's games either as leagues with expandable game groups or as one flat list, chosen
 * from the saved sort option, and adds a debounced text search, a date picker and a bottom menu
 * that opens other screens. onActivityCreated builds the screen in order: date label, list,
 * search, calendar, then menu and purchase buttons. The public data fields are read as assigned.
 * Search marks leagues and games hidden in place and then notifies whichever list is visible.
 * EventBus events toggle the top header and rebuild the list after settings or league changes.
 * Picking another day posts an event and does not reload games here.
 */
package com.evvirio.paradigm.app.ui;

import android.app.DatePickerDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvirio.paradigm.R;
import com.evvirio.paradigm.app.storage.RemoteGame;
import com.evvirio.paradigm.app.storage.ShortLeague;
import com.evvirio.paradigm.app.storage.events.AppSettingsChangeEvent;
import com.evvirio.paradigm.app.storage.events.GamesDateChagedEvent;
import com.evvirio.paradigm.app.storage.events.LeagueRefreshEvent;
import com.evvirio.paradigm.app.storage.events.onHideTopIconsEvent;
import com.evvirio.paradigm.app.storage.events.onShowTopIconsEvent;
import com.evvirio.paradigm.app.ui.account.content.VIPContentFragment;
import com.evvirio.paradigm.app.ui.account.purchasing.BuyOptionsFragment;
import com.evvirio.paradigm.helper.backup.SharedPrefsHandler;
import com.evvirio.paradigm.helper.backup.UserSettings;
import com.evvirio.paradigm.helper.helpers.AppUtils;
import com.evvirio.paradigm.helper.ui.base.BaseFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainGamesFragment extends BaseFragment {

    /**
     * Games for the flat list, used when the sort option is not by league name. onActivityCreated
     * puts an empty list here if none was assigned, so the flat adapter always gets a list.
     */
    public ArrayList<RemoteGame> all_games;
    /**
     * Games keyed by league id. Both search loops look up every league in leagues here, so each
     * league id needs an entry.
     */
    public LinkedHashMap<Long, ArrayList<RemoteGame>> games;
    public ArrayList<ShortLeague> leagues;
    /**
     * Day being shown, in yyyy-MM-dd form. The date picker splits it on '-' into year, month and
     * day, and fills it with today if it is null.
     */
    public String date;

    ExpandableListView listView;
    ListView listView_all;
    EditText edt_search;
    ImageView search;
    View parent_search;

    GamesExpandableAdapter adapter;

    /**
     * Time in ms of the last search keystroke. Together with current_handler, which holds the
     * pending search, it debounces typing.
     */
    long last_keystroke = 0;
    Handler current_handler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_games, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Defaulted only when unset, so a list assigned before the fragment is attached is kept.
        if(all_games == null) {
            all_games = new ArrayList<>();
        }

        initInterface();

        // 0 paints btn_1 white, the same look showTopIconsMenu gives it.
        initBottomMenu(0);

        initPurchaseOptions();
    }

    private void initPurchaseOptions() {

        rootView.findViewById(R.id.img_vip).setOnClickListener((a) -> {
            addFragmentWithTag(new VIPContentFragment(), "vip_content", getBaseActivity());
        });

        rootView.findViewById(R.id.img_ads).setOnClickListener((a) -> {
            addFragmentWithTag(new BuyOptionsFragment(), "vip_buy_options", getBaseActivity());
        });
    }


    //region ----------------------- COLLAPSING MENU ---------------------------

    View header;

    /**
     * Looks the header up once and caches it for the hide and show methods.
     */
    private void checkHeader() {
        if(header == null) header = rootView.findViewById(R.id.header);
    }
    /**
     * INVISIBLE rather than GONE keeps the header's space in the layout. btn_1 turns light grey so
     * it no longer looks selected.
     */
    public void hideTopIconsMenu(){

        checkHeader();
        header.setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.btn_1).setBackgroundColor(Color.parseColor("#f5f5f5"));
    }
    public void showTopIconsMenu(){

        checkHeader();
        header.setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.btn_1).setBackgroundColor(Color.parseColor("#ffffff"));
    }

    /**
     * Both handlers change views, so they take delivery on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(onHideTopIconsEvent event) {
        hideTopIconsMenu();
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(onShowTopIconsEvent event) {
        showTopIconsMenu();
    }
    //endregion




    //region ----------------------- INIT ----------------------------------------------

    private void initBottomMenu(int selected){

        rootView.findViewById(R.id.btn_1).setOnClickListener((n) -> {

            // btn_1 only shows the header again. The other buttons hide it first and then add
            // their screen on top.
            EventBus.getDefault().post(new onShowTopIconsEvent());
        });

        rootView.findViewById(R.id.btn_2).setOnClickListener((n) -> {

            EventBus.getDefault().post(new onHideTopIconsEvent());
            AppLeaguesFragment fragment = new AppLeaguesFragment();
            addFragmentWithTag(fragment, "F_LEAGUES", getBaseActivity());
        });

        rootView.findViewById(R.id.btn_3).setOnClickListener((n) -> {

            EventBus.getDefault().post(new onHideTopIconsEvent());
            AppSettingsFragment fragment = new AppSettingsFragment();
            // The settings screen opened from this menu is asked to show its filters and bottom
            // bar.
            fragment.displayFilters = true;
            fragment.displayBottomBar = true;
            addFragmentWithTag(fragment, "F_SETTINGS", getBaseActivity());
        });

        rootView.findViewById(R.id.btn_4).setOnClickListener((n) -> {

            EventBus.getDefault().post(new onHideTopIconsEvent());
            addFragmentWithTag(new BetGeneratorFragment(), "F_BET_GEN", getBaseActivity());
        });

        // Only 0, 1 and 2 are handled, painting btn_1, btn_2 or btn_3 white. btn_4 has no case,
        // and any other value leaves every button as laid out.
        switch (selected){

            case 0: {
                rootView.findViewById(R.id.btn_1).setBackgroundColor(Color.parseColor("#ffffff"));
                break;
            }

            case 1: {
                rootView.findViewById(R.id.btn_2).setBackgroundColor(Color.parseColor("#ffffff"));
                break;
            }

            case 2: {
                rootView.findViewById(R.id.btn_3).setBackgroundColor(Color.parseColor("#ffffff"));
                break;
            }

        }
    }

    /**
     * initList runs before initSearch, so the search views are still unset when the list's scroll
     * listeners are first attached. That is why those listeners null-check them.
     */
    private void initInterface() {

        initDate();

        initList();

        initSearch();

        initCalendar();
    }

    private void initDate() {

        TextView date_view = rootView.findViewById(R.id.date);
        date_view.setText(date);
    }

    private void initCalendar() {
        View calendar = rootView.findViewById(R.id.calendar);
        calendar.setOnClickListener((c) -> showDatePicker());
    }

    /**
     * time_lag is a millisecond offset from now. The result is that local day in yyyy-MM-dd, the
     * same form that date uses.
     */
    private String getTodayFormatted(long time_lag){

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(new Date(System.currentTimeMillis()+time_lag));
    }
    
    private void showDatePicker() {

        // A null date falls back to today, so the split below always has three parts.
        if(date == null) date = getTodayFormatted(0);
        int year = Integer.parseInt(date.split("-")[0]);
        int month = Integer.parseInt(date.split("-")[1]);
        int day = Integer.parseInt(date.split("-")[2]);

        // DatePicker months are zero-based. A stored month of 3 goes in as 2, and a picked 2 comes
        // back as 3 through month1 + 1.
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), (a, year1, month1, dayOfMonth) -> {

            String new_date = AppUtils.formatDate(year1, month1 + 1, dayOfMonth, "-");

            // Picking the day already shown does nothing. this.date is non-null here because it
            // was filled above.
            if(this.date.equalsIgnoreCase(new_date)) return;

            // A new day is announced by event, and the fragment tagged F_GAMES is cleared. Games
            // are not reloaded in this method.
            EventBus.getDefault().post(new GamesDateChagedEvent(new_date));

            clearFragmentByTag("F_GAMES");
        }, year, month-1, day);

        // selectable range: three days before and after now
        dialog.getDatePicker().setMinDate((System.currentTimeMillis()-259200000));
        dialog.getDatePicker().setMaxDate((System.currentTimeMillis()+259200000));
        dialog.show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AppSettingsChangeEvent event) {
        // No-op group listeners replace the saving ones first. Any group that expands or collapses
        // while initList rebuilds the adapter is then not written to the stored settings.
        // initListExpandable installs the saving listeners again after resortItems has run.
        listView.setOnGroupExpandListener(groupPosition -> {});
        listView.setOnGroupCollapseListener(groupPosition -> {});
        initList();
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LeagueRefreshEvent event) {
        // Same rebuild as for a settings change.
        listView.setOnGroupExpandListener(groupPosition -> {});
        listView.setOnGroupCollapseListener(groupPosition -> {});
        initList();
    }

    private void initList() {

        listView = rootView.findViewById(R.id.list);
        listView_all = rootView.findViewById(R.id.list_all);

        UserSettings settings = SharedPrefsHandler.getUserSettings(getActivity());
        // SORT_LEAGUE_NAMES shows the grouped view. Every other sort option shows the flat list.
        // Exactly one of the two views is visible afterwards.
        if(settings.sort_option == UserSettings.SORT_LEAGUE_NAMES) {

            listView.setVisibility(View.VISIBLE);
            listView_all.setVisibility(View.GONE);
            initListExpandable();

        } else {

            listView.setVisibility(View.GONE);
            listView_all.setVisibility(View.VISIBLE);
            initListAll();
        }
    }

    private void initListAll() {
        // The adapter is built over all_games itself. With no header rows, pos in the click
        // handler indexes that list directly.
        listView_all.setAdapter(new GamesAdapter(getActivity(), 0, all_games));

        View go_up = rootView.findViewById(R.id.go_up);
        go_up.setOnClickListener((a) -> listView_all.smoothScrollToPosition(0));
        go_up.setVisibility(View.GONE);
        listView_all.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // Any change in scroll state hides the keyboard while the search bar is open.
                if (parent_search != null && parent_search.getVisibility() == View.VISIBLE && edt_search != null)
                    hideKeyboard(edt_search, getActivity());
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // The go-up button appears once the first visible row index passes 15, that is
                // from the 17th row at the top. It hides again near the top.
                if (firstVisibleItem > 15) {
                    go_up.setVisibility(View.VISIBLE);
                } else {
                    go_up.setVisibility(View.GONE);
                }
            }
        });
        listView_all.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

                GameDetailsFragment fragment = new GameDetailsFragment();
                fragment.match_id = all_games.get(pos).match_id+"";
                addFragmentWithTag(fragment, "F_GAME_DETAILS", getBaseActivity());
            }
        });
    }

    private void initListExpandable() {

        // A tapped game opens its details, with match_id passed as a string.
        adapter = new GamesExpandableAdapter(getActivity(), leagues, games, (game) -> {
            GameDetailsFragment fragment = new GameDetailsFragment();
            fragment.match_id = game.match_id+"";
            addFragmentWithTag(fragment, "F_GAME_DETAILS", getBaseActivity());

        });
        // The adapter gets the date reformatted from yyyy-MM-dd to dd.MM.yyyy.
        adapter.setDateStr(AppUtils.formatDate(date, "yyyy-MM-dd", "dd.MM.yyyy"));
        listView.setAdapter(adapter);
        adapter.parentList = listView;
        adapter.resortItems(true);

        // One settings object is read here and shared by both listeners below. Each expand or
        // collapse changes that object and saves all of it, so earlier toggles stay in every later
        // save.
        UserSettings settings = SharedPrefsHandler.getUserSettings(getActivity());

        listView.setOnGroupExpandListener(groupPosition -> {

            ShortLeague league = adapter.getLeagueByGroupIdx(groupPosition);
            settings.expandLeague(league.id);
            // The league model's collapsed flag is kept in step with what is saved.
            league.collapsed = false;
            SharedPrefsHandler.saveUserSettings(settings.toJSON(), getActivity());
        });

        listView.setOnGroupCollapseListener(groupPosition -> {

            ShortLeague league = adapter.getLeagueByGroupIdx(groupPosition);
            settings.collapseLeague(league.id);
            league.collapsed = true;
            SharedPrefsHandler.saveUserSettings(settings.toJSON(), getActivity());
        });

        View go_up = rootView.findViewById(R.id.go_up);
        go_up.setOnClickListener((a) -> listView.smoothScrollToPosition(0));
        go_up.setVisibility(View.GONE);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                if (parent_search != null && parent_search.getVisibility() == View.VISIBLE && edt_search != null)
                    hideKeyboard(edt_search, getActivity());
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                if (firstVisibleItem > 15) {
                    go_up.setVisibility(View.VISIBLE);
                } else {
                    go_up.setVisibility(View.GONE);
                }
            }
        });
    }

    private LinkedHashMap<Long, ArrayList<RemoteGame>> sortGames(LinkedHashMap<Long, ArrayList<RemoteGame>> input) {

        LinkedHashMap<Long, ArrayList<RemoteGame>> result = new LinkedHashMap<>();

        ArrayList<ShortLeague> lids = new ArrayList<>();
        ArrayList<RemoteGame> live = new ArrayList<>();

        for (Map.Entry<Long, ArrayList<RemoteGame>> entry : input.entrySet()) {

            Long key = entry.getKey();
            ArrayList<RemoteGame> value = entry.getValue();

        }

        return result;
    }

    private void initSearch() {

        search = rootView.findViewById(R.id.search);
        parent_search = rootView.findViewById(R.id.search_parent);
        edt_search = rootView.findViewById(R.id.search_edt);

        // The search icon toggles the search bar open and closed.
        search.setOnClickListener((k) -> switchSearchState());

        edt_search.setFocusableInTouchMode(true);
        edt_search.setFocusable(true);
        edt_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence seq, int start, int before, int count) {

                // debounce: drop the pending search if typing continues within 400 ms
                if (((System.currentTimeMillis() - last_keystroke) < 400) && current_handler != null)
                    current_handler.removeCallbacksAndMessages(null);

                last_keystroke = System.currentTimeMillis();
                current_handler = new Handler();
                // Each keystroke schedules a search of the full text 400 ms later. Keys at 0 ms
                // and 300 ms: the second removes the first's pending search, so one search runs at
                // 700 ms. With a gap over 400 ms, the earlier search has already run.
                current_handler.postDelayed(() -> perform_search(seq.toString()), 400);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void perform_search(String query) {

        // Without leagues there is nothing to filter or unhide.
        if(leagues==null) return;

        // Queries shorter than two characters, including an empty one, undo any filtering instead
        // of matching, in either list, since a search made in the grouped view hides games in both.
        if(query.length()<2) {
            clear_search();
            return;
        }

        // Filtering applies only to the grouped view. With the flat list showing, longer queries
        // change nothing.
        if(listView_all.getVisibility()==View.VISIBLE) return;

        // A league whose name or country contains the query (case-insensitive) is shown with all
        // its games. Otherwise the league starts hidden and each game is checked on its own.
        for(ShortLeague league:leagues){

            if(league.name.toLowerCase().contains(query.toLowerCase()) || league.country.toLowerCase().contains(query.toLowerCase())) {
                league.hidden = false;
                for(RemoteGame game:games.get(league.id)) game.hidden = false;
                continue;
            }

            league.hidden = true;
            for(RemoteGame game:games.get(league.id)) {

                game.hidden = true;

                // A match on either team name shows that game and its league. Query "ars" with one
                // matching home team: the league appears with just that game.
                if(game.match_hometeam_name.toLowerCase().contains(query.toLowerCase()) || game.match_awayteam_name.toLowerCase().contains(query.toLowerCase())){

                    game.hidden = false;
                    league.hidden = false;
                }
            }
        }

        // The flags have changed in place, so the visible adapter is told to redraw.
        refreshGamesList();
    }

    private void clear_search() {

        // Unhides every league and all its games, in both views' shared models.
        for(ShortLeague league:leagues){

            league.hidden = false;
            for(RemoteGame game:games.get(league.id)) game.hidden = false;
        }

        refreshGamesList();
    }

    private void refreshGamesList(){

        // The flat list's adapter is the GamesAdapter set in initListAll. Otherwise the grouped
        // adapter is notified, which needs initListExpandable to have run.
        if(listView_all.getVisibility()==View.VISIBLE) ((GamesAdapter) listView_all.getAdapter()).notifyDataSetChanged();
        else adapter.notifyDataSetChanged();
    }

    private void switchSearchState() {

        if(parent_search.getVisibility()==View.GONE){
            parent_search.setVisibility(View.VISIBLE);
            edt_search.append("");

            search.setImageResource(R.drawable.close_1);

            // Opening focuses the field and raises the keyboard so typing can start at once.
            edt_search.requestFocus();
            showKeyboard(edt_search, getActivity());

        } else {
            parent_search.setVisibility(View.GONE);
            // Clearing the text fires onTextChanged. An empty search therefore runs 400 ms later,
            // and clear_search unhides everything.
            edt_search.setText("");

            search.setImageResource(R.drawable.search);

            edt_search.clearFocus();
            hideKeyboard(edt_search, getActivity());
        }
    }

    //endregion

}
