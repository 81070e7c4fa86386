/*
 * Checks the typed password locally, then posts a reset_password request with the stored user
 * token to the VIP endpoint. The fragment, tagged VIP_APP_RESET, closes only when the server
 * answers status_code 200; every other outcome leaves it open with a toast.
 */
package com.evvirio.paradigm.app.ui.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.evvirio.paradigm.R;
import com.evvirio.paradigm.helper.backup.SharedPrefsHandler;
import com.evvirio.paradigm.helper.constants.Constants;
import com.evvirio.paradigm.helper.singleton.GlobalSingleton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sets a new password for the logged-in user; the password is typed twice.
 */
public class ResetPassFragment extends BaseAccountFragment {
    TextView pass;
    TextView pass2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_reset_pass, container, false);
        pass = rootView.findViewById(R.id.pass);
        pass2 = rootView.findViewById(R.id.pass2);
        rootView.findViewById(R.id.btn_reset).setOnClickListener(view -> doReset());
        return rootView;
    }

    private void doReset() {
        // Only this field is checked for length; pass2 is only compared with it.
        String password = pass.getText().toString();

        // same length rule as the login screen
        if (password.length() < 4) {
            Toast.makeText(getActivity(), "Password must be over 4 characters in length", Toast.LENGTH_LONG).show();
            return;
        }

        // Exact, case-sensitive comparison of the two fields.
        if (!password.equals(pass2.getText().toString())) {
            Toast.makeText(getActivity(), "Passwords do not match", Toast.LENGTH_LONG).show();
            return;
        }

        // The payload names the function, the token and the new password in one JSON object.
        JSONObject o = new JSONObject();
        try {
            o.put("function", "reset_password");
            o.put("token", SharedPrefsHandler.getRemoteUserToken(getActivity()));
            o.put("pass", password);
        } catch (Exception e) {
        }
        // Serialised once, so getParams sends the same string each time Volley asks for it.
        final String data = o.toString();

        showLoading();
        final RequestQueue myRequestQueue = GlobalSingleton.getRequestQueue(getActivity());
        StringRequest myRequest = new StringRequest(Request.Method.POST, Constants.API_URL_VIP,
                response -> {
            hideLoading();
            try {
                JSONObject json = new JSONObject(response);
                // The server's message, or "Password changed" when it sends none, is shown before
                // the status is checked, so failures show it too.
                Toast.makeText(getActivity(), json.optString("message", "Password changed"), Toast.LENGTH_LONG).show();
                // A missing status_code throws and adds the generic error toast after that
                // message.
                if (json.getInt("status_code") == 200) {
                    hideKeyboard(getActivity());
                    clearFragmentByTag("VIP_APP_RESET");
                }
            } catch (JSONException e) {
                Toast.makeText(getActivity(), "Service temporary unavailable. Please try again Later.", Toast.LENGTH_LONG).show();
            }
        }, error -> {
            hideLoading();
            Toast.makeText(getActivity(), "Service temporary unavailable. Please try again Later.", Toast.LENGTH_LONG).show();
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // Volley form-encodes this map as the POST body, so the server gets one field
                // named data holding the JSON.
                params.put("data", data);
                return params;
            }
        };
        myRequestQueue.add(myRequest);
    }

    @Override
    public String getStatusBarColor() {
        // Black status bar while this screen is shown.
        return "#000000";
    }
}
