/*
 * Shows either a filters panel or a settings panel, chosen by displayFilters. The user can pick a
 * sort option, one of four prediction displays, notifications on or off, and ads on or off. Each
 * choice is an icon and a label sharing one listener: the listener loads UserSettings (or the
 * persisted npa string), changes one value, saves it, then redraws the checkmarks from what was
 * stored. An optional bottom menu swaps to the leagues or bet generator fragment by tag.
 * Destroying the fragment posts an AppSettingsChangeEvent.
 */
package com.evvirio.paradigm.app.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvirio.paradigm.R;
import com.evvirio.paradigm.app.storage.events.AppSettingsChangeEvent;
import com.evvirio.paradigm.app.storage.events.onHideTopIconsEvent;
import com.evvirio.paradigm.app.storage.events.onShowTopIconsEvent;
import com.evvirio.paradigm.helper.backup.SharedPrefsHandler;
import com.evvirio.paradigm.helper.backup.UserSettings;
import com.evvirio.paradigm.helper.helpers.NotificationHandler;
import com.evvirio.paradigm.helper.helpers.TTFaces;
import com.evvirio.paradigm.helper.helpers.smartbanners.SmartBannerView;
import com.evvirio.paradigm.helper.singleton.GlobalSingleton;
import com.evvirio.paradigm.helper.ui.base.BaseFragment;

import org.greenrobot.eventbus.EventBus;

public class AppSettingsFragment extends BaseFragment {

    /**
     * Read in onActivityCreated, so callers must set it before the fragment is attached; changing
     * it afterwards does not touch the views. True hides the settings container. False hides the
     * filters container and also builds the footer banner.
     */
    public boolean displayFilters = false;
    /**
     * Also read in onActivityCreated. When false, the whole bottom menu is hidden and none of its
     * buttons get listeners.
     */
    public boolean displayBottomBar = false;

    public AppSettingsFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_settings, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initContainerToShow only toggles visibility, while initInterface still looks up and
        // wires every option in both containers. The layout must therefore hold all of these views
        // whichever panel is visible, or the lookups return null and the listener calls fail.
        initContainerToShow();
        initBottomMenu();
        initInterface();


        // The footer banner is built only in settings mode, using entry 12 of smartBannersMap. Any
        // exception from building it is swallowed, which leaves the footer empty.
        if(!displayFilters){
            RelativeLayout mFooter = rootView.findViewById(R.id.footer_banner);
            if(mFooter!=null) {
                try {
                    SmartBannerView.buildBannerWithSettings(GlobalSingleton.getInstance().getActivity(), GlobalSingleton.getInstance().smartBannersMap.get(12), mFooter);
                } catch (Exception e) {}
            }
        }
    }

    private void initBottomMenu(){
        // With the bar shown, each button first posts a top-icon event. The ones that navigate
        // then remove this fragment by the F_SETTINGS tag before adding the next fragment under
        // its own tag.
        if(displayBottomBar) {

            rootView.findViewById(R.id.btn_1).setOnClickListener((v) -> {
                clearFragmentByTag("F_SETTINGS");
                EventBus.getDefault().post(new onShowTopIconsEvent());
            });

            // Same steps as the leagues fragment's own buttons: hide the top icons, remove this
            // fragment, then add a fresh AppLeaguesFragment under F_LEAGUES.
            rootView.findViewById(R.id.btn_2).setOnClickListener((v) -> {
                EventBus.getDefault().post(new onHideTopIconsEvent());

                clearFragmentByTag("F_SETTINGS");

                AppLeaguesFragment mLeagues = new AppLeaguesFragment();
                addFragmentWithTag(mLeagues, "F_LEAGUES", GlobalSingleton.activity);
            });

            // btn_3 only hides the top icons and opens nothing. It is the button painted white
            // further down.
            rootView.findViewById(R.id.btn_3).setOnClickListener((v) -> {
                EventBus.getDefault().post(new onHideTopIconsEvent());
            });

            rootView.findViewById(R.id.btn_4).setOnClickListener((v) -> {
                EventBus.getDefault().post(new onHideTopIconsEvent());

                clearFragmentByTag("F_SETTINGS");

                BetGeneratorFragment mBetGenerator = new BetGeneratorFragment();
                addFragmentWithTag(mBetGenerator, "F_BET_GEN", GlobalSingleton.activity);

            });
            rootView.findViewById(R.id.btn_3).setBackgroundColor(Color.parseColor("#ffffff"));
        }
        else{
            rootView.findViewById(R.id.bottom_menu).setVisibility(View.GONE);
        }

    }

    private void initContainerToShow(){
        if(!displayFilters){
            rootView.findViewById(R.id.parent_filters).setVisibility(View.GONE);
        }
        else{
            rootView.findViewById(R.id.parent_settings).setVisibility(View.GONE);
        }
    }

    /**
     * Each init looks up its own views before drawing checkmarks, and none depends on another. The
     * order only sets which option group is wired first.
     */
    private void initInterface(){
        initSort();
        initPredictionDisplay();
        initNotifications();
        initAds();
    }

    /**
     * Found in initNotifications and then reused by refreshCheckNotif and unselectNotifSettings.
     * Those two would throw on null fields if run before the lookup.
     */
    ImageView notif_on;
    ImageView notif_off;

    TextView txt_notif_on;
    TextView txt_notif_off;

    private void initNotifications(){
        notif_on = rootView.findViewById(R.id.notif_on);
        notif_off = rootView.findViewById(R.id.notif_off);

        txt_notif_on = rootView.findViewById(R.id.txt_notif_on);
        txt_notif_off = rootView.findViewById(R.id.txt_notif_off);


        // Draws the saved state once, before any click can happen.
        refreshCheckNotif();

        View.OnClickListener notif_on_listener = view -> {
            // Settings are re-read on each click rather than cached. This way a save made by
            // another option group, such as sort or prediction, is not overwritten by a stale
            // copy.
            UserSettings mSettings = SharedPrefsHandler.getUserSettings(getActivity());
            mSettings.notif_status = 1;
            SharedPrefsHandler.saveUserSettings(mSettings.toJSON(), getActivity());
            // The local setting is saved first, then NotificationHandler is switched and told to
            // refresh remotely. The following refresh reads back the value just saved.
            NotificationHandler.setNotificationsEnabled(true);
            NotificationHandler.refreshNotificationsRemote(true);
            refreshCheckNotif();
        };

        notif_on.setOnClickListener(notif_on_listener);
        txt_notif_on.setOnClickListener(notif_on_listener);

        View.OnClickListener notif_off_listener = view -> {
            UserSettings mSettings = SharedPrefsHandler.getUserSettings(getActivity());
            mSettings.notif_status = 0;
            SharedPrefsHandler.saveUserSettings(mSettings.toJSON(), getActivity());
            NotificationHandler.setNotificationsEnabled(false);
            NotificationHandler.refreshNotificationsRemote(false);
            refreshCheckNotif();
        };

        notif_off.setOnClickListener(notif_off_listener);
        txt_notif_off.setOnClickListener(notif_off_listener);
    }

    private void refreshCheckNotif(){
        UserSettings mSettings = SharedPrefsHandler.getUserSettings(getActivity());
        unselectNotifSettings();
        // Only 1 counts as on. A stored 0 or any other value checks the off icon.
        if(mSettings.notif_status==1){
            notif_on.setImageResource(R.drawable.checked_1);
        }
        else{
            notif_off.setImageResource(R.drawable.checked_1);
        }
    }


    /**
     * Found in initAds and reused by refreshCheckAds and unselectAdsSettings, which must not run
     * before that lookup.
     */
    ImageView ads_on;
    ImageView ads_off;
    TextView txt_ads_on;
    TextView txt_ads_off;

    private void initAds(){
         ads_on = rootView.findViewById(R.id.adds_on);
         ads_off = rootView.findViewById(R.id.adds_off);
         txt_ads_on = rootView.findViewById(R.id.txt_adds_on);
         txt_ads_off = rootView.findViewById(R.id.txt_adds_off);

        refreshCheckAds();

        View.OnClickListener ads_on_listener = view -> {
            // Choosing ads on stores npa as "0" and choosing off stores "1". refreshCheckAds then
            // reads the string back, so the checkmark shows what was persisted, not just what was
            // tapped.
            GlobalSingleton.setStringPersistant("0","npa", GlobalSingleton.getInstance().getActivity());
            refreshCheckAds();


        };

        ads_on.setOnClickListener(ads_on_listener);
        txt_ads_on.setOnClickListener(ads_on_listener);

        View.OnClickListener ads_off_listener = view -> {
            GlobalSingleton.setStringPersistant("1","npa",GlobalSingleton.getInstance().getActivity());
            refreshCheckAds();
        };

        ads_off.setOnClickListener(ads_off_listener);
        txt_ads_off.setOnClickListener(ads_off_listener);

    }

    private void refreshCheckAds(){

        String npa = GlobalSingleton.getStringPersistant("npa",GlobalSingleton.getInstance().getActivity());
        unselectAdsSettings();
        // Only "0", compared ignoring case, checks ads_on. "1" or any other stored string checks
        // ads_off.
        if(npa.equalsIgnoreCase("0")){
            ads_on.setImageResource(R.drawable.checked_1);
        }
        else{
            ads_off.setImageResource(R.drawable.checked_1);
        }
    }

    /**
     * Resets only the icons. Unlike unselectNotifSettings, it leaves the label fonts alone.
     */
    private void unselectAdsSettings(){
        ads_on.setImageResource(R.drawable.unchecked_1);
        ads_off.setImageResource(R.drawable.unchecked_1);
    }

    /**
     * Set up in initSort. refreshCheckSort and unselectSortOptions dereference them, so initSort
     * must run first.
     */
    ImageView sort_1;
    ImageView sort_2;

    TextView txt_sort_1;
    TextView txt_sort_2;

    private void initSort(){
        sort_1 = rootView.findViewById(R.id.sort_1);
        sort_2 = rootView.findViewById(R.id.sort_2);

        txt_sort_1 = rootView.findViewById(R.id.txt_sort_1);
        txt_sort_2 = rootView.findViewById(R.id.txt_sort_2);

        refreshCheckSort();

        // Tapping either the first icon or its label stores SORT_LEAGUE_NAMES. The second pair
        // stores SORT_GAMES_TIME the same way.
        View.OnClickListener sort_1_listener =  view -> {
            UserSettings mSettings = SharedPrefsHandler.getUserSettings(getActivity());
            mSettings.sort_option = UserSettings.SORT_LEAGUE_NAMES;
            SharedPrefsHandler.saveUserSettings(mSettings.toJSON(), getActivity());
            refreshCheckSort();
        };
        sort_1.setOnClickListener(sort_1_listener);
        txt_sort_1.setOnClickListener(sort_1_listener);

        View.OnClickListener sort_2_listener = view -> {
            UserSettings mSettings = SharedPrefsHandler.getUserSettings(getActivity());
            mSettings.sort_option = UserSettings.SORT_GAMES_TIME;
            SharedPrefsHandler.saveUserSettings(mSettings.toJSON(), getActivity());
            refreshCheckSort();
        };
        sort_2.setOnClickListener(sort_2_listener);
        txt_sort_2.setOnClickListener(sort_2_listener);

    }

    private void refreshCheckSort(){
        UserSettings mSettings = SharedPrefsHandler.getUserSettings(getActivity());
        unselectSortOptions();
        // Any sort_option other than SORT_LEAGUE_NAMES, whether SORT_GAMES_TIME or an unknown
        // stored value, checks the second option.
        if(mSettings.sort_option==UserSettings.SORT_LEAGUE_NAMES){
            sort_1.setImageResource(R.drawable.checked_1);
        }
        else{
            sort_2.setImageResource(R.drawable.checked_1);
        }
    }

    private void unselectSortOptions(){
        sort_1.setImageResource(R.drawable.unchecked_1);
        sort_2.setImageResource(R.drawable.unchecked_1);
    }

    /**
     * Besides clearing both icons, this resets both labels to one typeface loaded through TTFaces.
     * It runs on every notification refresh.
     */
    private void unselectNotifSettings(){
        notif_off.setImageResource(R.drawable.unchecked_1);
        notif_on.setImageResource(R.drawable.unchecked_1);

        txt_notif_off.setTypeface(TTFaces.getFont(getBaseActivity(),"fonts/Campton Book.ttf"));
        txt_notif_on.setTypeface(TTFaces.getFont(getBaseActivity(),"fonts/Campton Book.ttf"));
    }



    /**
     * Filled in initPredictionDisplay. The index of each icon and label pair matches one
     * prediction constant in refreshCheckPrediction.
     */
    ImageView prediction_1;
    ImageView prediction_2;
    ImageView prediction_3;
    ImageView prediction_4;

    TextView txt_prediction_1;
    TextView txt_prediction_2;
    TextView txt_prediction_3;
    TextView txt_prediction_4;


    private void initPredictionDisplay(){
         prediction_1 = rootView.findViewById(R.id.prediction_1);
         prediction_2 = rootView.findViewById(R.id.prediction_2);
         prediction_3 = rootView.findViewById(R.id.prediction_3);
         prediction_4 = rootView.findViewById(R.id.prediction_4);

        txt_prediction_1 = rootView.findViewById(R.id.txt_prediction_1);
        txt_prediction_2 = rootView.findViewById(R.id.txt_prediction_2);
        txt_prediction_3 = rootView.findViewById(R.id.txt_prediction_3);
        txt_prediction_4 = rootView.findViewById(R.id.txt_prediction_4);

        refreshCheckPrediction();

        // All four listeners follow the same load, change one field, save, then redraw sequence.
        // They differ only in the prediction constant they store.
        View.OnClickListener prediction_1_listener =  view -> {
            UserSettings mSettings = SharedPrefsHandler.getUserSettings(getActivity());
            mSettings.prediction_option = UserSettings.PREDICTION_1_X_2;
            SharedPrefsHandler.saveUserSettings(mSettings.toJSON(), getActivity());
            refreshCheckPrediction();
        };


        View.OnClickListener prediction_2_listener =  view -> {
            UserSettings mSettings = SharedPrefsHandler.getUserSettings(getActivity());
            mSettings.prediction_option = UserSettings.PREDICTION_1X_X2_12;
            SharedPrefsHandler.saveUserSettings(mSettings.toJSON(), getActivity());
            refreshCheckPrediction();
        };

        View.OnClickListener prediction_3_listener =  view -> {
            UserSettings mSettings = SharedPrefsHandler.getUserSettings(getActivity());
            mSettings.prediction_option = UserSettings.PREDICTION_GG_NGG;
            SharedPrefsHandler.saveUserSettings(mSettings.toJSON(), getActivity());
            refreshCheckPrediction();
        };


        View.OnClickListener prediction_4_listener =  view -> {
            UserSettings mSettings = SharedPrefsHandler.getUserSettings(getActivity());
            mSettings.prediction_option = UserSettings.PREDICTION_O25_U25;
            SharedPrefsHandler.saveUserSettings(mSettings.toJSON(), getActivity());
            refreshCheckPrediction();
        };

        // Icon and label share one listener, so a tap on either selects the option.
        prediction_1.setOnClickListener(prediction_1_listener);
        txt_prediction_1.setOnClickListener(prediction_1_listener);

        prediction_2.setOnClickListener(prediction_2_listener);
        txt_prediction_2.setOnClickListener(prediction_2_listener);

        prediction_3.setOnClickListener(prediction_3_listener);
        txt_prediction_3.setOnClickListener(prediction_3_listener);

        prediction_4.setOnClickListener(prediction_4_listener);
        txt_prediction_4.setOnClickListener(prediction_4_listener);
    }

    private void refreshCheckPrediction(){
        UserSettings mSettings = SharedPrefsHandler.getUserSettings(getActivity());
        unselectPredictionOptions();
        // A prediction_option matching none of the four cases leaves every icon unchecked, since
        // the unselect step has already run.
        switch(mSettings.prediction_option){
            case UserSettings.PREDICTION_1_X_2:
                prediction_1.setImageResource(R.drawable.checked_1);
                break;
            case UserSettings.PREDICTION_1X_X2_12:
                prediction_2.setImageResource(R.drawable.checked_1);
                break;
            case UserSettings.PREDICTION_GG_NGG:
                prediction_3.setImageResource(R.drawable.checked_1);
                break;
            case UserSettings.PREDICTION_O25_U25:
                prediction_4.setImageResource(R.drawable.checked_1);
                break;
        }
    }


    private void unselectPredictionOptions(){
        prediction_1.setImageResource(R.drawable.unchecked_1);
        prediction_2.setImageResource(R.drawable.unchecked_1);
        prediction_3.setImageResource(R.drawable.unchecked_1);
        prediction_4.setImageResource(R.drawable.unchecked_1);
    }


    @Override
    public void onDestroy(){
        // Posted on every destroy, so listeners receive it even when no option was changed.
        EventBus.getDefault().post(new AppSettingsChangeEvent());
        super.onDestroy();
    }
}
