/*
 * Shows who is logged in and the status of two subscription products read from stored
 * transactions, and offers reset-password and logout. All text is filled once in onCreateView from
 * SharedPrefsHandler, so it reflects what was stored when the view was created. Logout clears the
 * stored credentials and posts MenuRefreshEvent. Reset opens ResetPassFragment under the tag
 * "VIP_APP_RESET".
 */
package com.evvirio.paradigm.app.ui.account;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvirio.paradigm.R;
import com.evvirio.paradigm.app.ui.account.events.MenuRefreshEvent;
import com.evvirio.paradigm.helper.backup.RemoteTransaction;
import com.evvirio.paradigm.helper.backup.SharedPrefsHandler;

import org.greenrobot.eventbus.EventBus;

public class MyAccountFragment extends BaseAccountFragment implements View.OnClickListener {
    View parent;
    TextView title, resetButton, logoutButton, restore;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_my_acc, container, false);

        // The listener makes the root clickable, so taps on empty areas are consumed; onClick is
        // empty.
        rootView.setOnClickListener(this);


        parent = rootView.findViewById(R.id.parent);
        title = rootView.findViewById(R.id.title);
        resetButton = rootView.findViewById(R.id.reset);
        logoutButton = rootView.findViewById(R.id.logout);

        resetButton.setOnClickListener(view -> resetPass());
        logoutButton.setOnClickListener(view -> logout());

        // fill my acc data
        fillTextUser();
        fillTextNoAds();
        fillTextProTips();

        return rootView;
    }

    private void fillTextUser() {
        TextView txt_user = rootView.findViewById(R.id.txt_user);
        String[] user_credentials = SharedPrefsHandler.getSavedRemoteUserCredentials(getActivity());
        // The stored credentials array is read at index 2 as the display name.
        String username = user_credentials[2];

        // Html.fromHtml renders the name in bold.
        txt_user.setText(Html.fromHtml("You are logged in as <b>" + username + "</b>"));
    }

    private void fillTextNoAds() {
        TextView txt_ads = rootView.findViewById(R.id.txt_ads);
        boolean found = false;

        String text = "";
        RemoteTransaction[] transactions = SharedPrefsHandler.getReadableTransactions(getActivity());
        // If several transactions match, their texts are appended one after another, each on
        // its own lines.
        for (RemoteTransaction transaction : transactions) {
            // product 40: remove ads
            if (transaction.productid == 40) {
                // A newline goes between matching entries, never before the first.
                if (found) text += "\n";
                if (transaction.isValid()) {
                    text += "Status - Active";
                    String time_end = transaction.time_end;
                    // Splitting at the first "." and then the first space keeps only the text
                    // before both, so a value shaped "<day> <time>.<fraction>" shows just the day
                    // part.
                    text += "\nRemove Ads valid until " + time_end.split("\\.")[0].split(" ")[0];
                } else {
                    text += "Status - Inactive";
                    text += "\nRemove Ads - No active subscription found";
                }

                found = true;
            }
        }

        // add default text
        if (!found) {
            // Reached only when no transaction has product id 40.
            text += "Status - Inactive";
            text += "\nRemove Ads - No subscription found";
        }

        txt_ads.setText(text);
    }

    private void fillTextProTips() {
        TextView txt_vip = rootView.findViewById(R.id.txt_vip);
        boolean found = false;

        String text = "";
        RemoteTransaction[] transactions = SharedPrefsHandler.getReadableTransactions(getActivity());
        // Same scan as fillTextNoAds for product 41. Here several matching entries are appended
        // directly, with no line break inserted between one entry and the next.
        for (RemoteTransaction transaction : transactions) {
            // product 41: VIP tips
            if (transaction.productid == 41) {
                if (transaction.isValid()) {
                    text += "Status - Active";
                    String time_end = transaction.time_end;
                    text += "\nVIP Sure Tips valid until " + time_end.split("\\.")[0].split(" ")[0];
                } else {
                    text += "Status - Inactive";
                    text += "\nVIP Sure Tips - No active subscription found";
                }

                found = true;
            }
        }

        // add default text
        if (!found) {
            // Reached only when no transaction has product id 41.
            text += "Status - Inactive";
            text += "\nSure Tips - No subscription found";
        }

        txt_vip.setText(text);
    }


    @Override
    public void onClick(View view) {
    }

    public void resetPass() {
        // Adds the reset screen through the base activity with a fixed tag.
        addFragmentWithTag(new ResetPassFragment(), "VIP_APP_RESET", getBaseActivity());
    }

    public void logout() {
        // Only clears storage and notifies subscribers; this fragment does not close itself or
        // redraw its own text.
        SharedPrefsHandler.clearRemoteCredentials(getActivity());
        EventBus.getDefault().post(new MenuRefreshEvent());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public String getStatusBarColor() {
        // Asks BaseFragment for a black status bar while this screen shows.
        return "#000000";
    }
}
