/*
 * Gives fragments a common base that forwards loading, toast and navigation calls to the host
 * BaseActivity, with loading and toast calls doing nothing when there is no host. Each instance is
 * registered with EventBus from onStart to onStop. onCreateView inflates a placeholder layout.
 * Once the activity is created, setActions wires the root, menu, settings and info views, and
 * settings or info open by adding a fragment on top of the current one through the activity's back
 * stack.
 */
package com.evvirio.paradigm.helper.ui.base;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.evvirio.paradigm.R;
import com.evvirio.paradigm.app.ui.AppSettingsFragment;
import com.evvirio.paradigm.app.ui.InfoFragment;
import com.evvirio.paradigm.helper.singleton.GlobalSingleton;
import com.evvirio.paradigm.helper.storage.EmptyEvent;

import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseFragment extends Fragment {
   public boolean modified=false;
    /**
     * Set by onCreateView to the inflated layout.
     */
    public View rootView;
    public boolean islight=false;

    /**
     * getBaseActivity returns null once the fragment is detached, so the call is skipped then.
     */
    public void showLoading() {
        BaseActivity baseActivity = getBaseActivity();
        if (baseActivity != null)
            if (baseActivity instanceof BaseActivity)
                baseActivity.showLoading();
    }

    public void hideLoading() {
        BaseActivity baseActivity = getBaseActivity();
        if (baseActivity != null)
            if (baseActivity instanceof BaseActivity)
                baseActivity.hideLoading();
    }


    public void showToast(String msg) {
        BaseActivity baseActivity = getBaseActivity();
        if (baseActivity != null) baseActivity.showToast(msg);
    }

    public void showToastRelease(String msg) {
        BaseActivity baseActivity = getBaseActivity();
        if (baseActivity != null) baseActivity.showToastRelease(msg);
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EmptyEvent event) {

    }
    /**
     * SHOW_FORCED keeps the keyboard open until it is explicitly hidden, for example by
     * hideKeyboard.
     */
    public static void showKeyboard(EditText et , Activity context ) {
        InputMethodManager imm = (InputMethodManager)context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.showSoftInput(et, InputMethodManager.SHOW_FORCED);
    }
    public static void hideKeyboard(Activity context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = context.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(context);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
    /**
     * Hides the keyboard using et's window token, whatever view has focus.
     */
    public static void hideKeyboard(EditText et , Activity context ) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        context.getCurrentFocus();
        imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
    }
    /**
     * Writes nothing to outState and does not call super.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Each creation gives txt_base a new random opaque background, with each colour channel
        // drawn from 0 to 255.
        rootView = inflater.inflate(
                R.layout.base_fragment, container, false);
        TextView txt_base = rootView.findViewById(R.id.txt_base);
        Random random = new Random();
        txt_base.setBackgroundColor(Color.argb(255, random.nextInt(256), random.nextInt(256),
                random.nextInt(256)));
        return rootView;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // setActions runs here because getView() is non-null only after onCreateView has returned
        // a view.
        setActions();

    }
    protected void setActions() {

        try {
            // An empty click listener on the root consumes taps, so they do not reach a fragment
            // left underneath by addFragmentWithTag.
            getView().setOnClickListener(view -> {});
        } catch (Exception e) {
        }

        // Each view is wired in its own try block, so a layout without menu, settings or info
        // skips only that button when findViewById returns null.
        try {
            getView().findViewById(R.id.menu).setOnClickListener(view -> {
                getBaseActivity().showSideMenu();
            });
        } catch (Exception e) {
        }

        try {
            getView().findViewById(R.id.settings).setOnClickListener(view -> {
                initSettings();
            });
        } catch (Exception e) {
        }

        try {
            getView().findViewById(R.id.info).setOnClickListener(view -> {
                initInfo();
            });
        } catch (Exception e) {
        }
    }

    private void initSettings() {


        // The entries are tagged F_SETTINGS and F_BET_GEN, the names clearFragmentByTag can later
        // pop.
        addFragmentWithTag(new AppSettingsFragment(), "F_SETTINGS", getBaseActivity());
    }

    private void initInfo() {


        addFragmentWithTag(new InfoFragment(), "F_BET_GEN", getBaseActivity());
    }


    /**
     * Casts the host activity; the result is null when detached, and a host that is not a
     * BaseActivity makes the cast throw ClassCastException.
     */
    public BaseActivity getBaseActivity() {
        return ((BaseActivity) this.getActivity());
    }

    /**
     * Pops every entry whose name matches, ignoring case, with the entries above it. Errors are
     * only logged.
     */
    public void clearFragmentByTag(String tag) {
        try {

            // Works on the activity held by GlobalSingleton, not on this fragment's host.
            FragmentActivity fragmentActivity = GlobalSingleton.getInstance().getActivity();
            FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();
            for (int entry = fragmentManager.getBackStackEntryCount() - 1; entry >= 0; entry--) {
                String fragmentTag = fragmentManager.getBackStackEntryAt(entry).getName();
                if (fragmentTag.equalsIgnoreCase(tag)) {
                    // Pops immediately, so later iterations read the shortened back stack.
                    fragmentManager.popBackStackImmediate(fragmentManager.getBackStackEntryAt(entry).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Both helpers delegate to the given activity, which must not be null.
     */
    public void addFragmentWithTag(BaseFragment fragment, String tag, BaseActivity baseActivity) {
        baseActivity.addFragmentWithTag(fragment, tag);
    }

    public void replaceFragmentWithTag(BaseFragment fragment, String tag, BaseActivity baseActivity) {
        baseActivity.replaceFragmentWithTag(fragment, tag);
    }

    /**
     * Default colour string, the same for every fragment unless a subclass overrides it.
     */
    public String getStatusBarColor() {
        return "#ff5500";
    }
}
