/*
 * One screen that switches between logging in and signing up. islogin picks the mode. Tapping
 * footer_txt_2 flips it, and refreshLogin relabels the controls and shows or hides the
 * confirm-password pair. The main button then dispatches to doLogin or doSignUp. Both check the
 * input locally, then POST one JSON string as the form field "data" through the shared Volley
 * queue. On status_code 200, saveTokenAndExit stores the user's id, username, token and
 * transactions and posts MenuRefreshEvent. While resumed, a keyboard listener hides the labels and
 * the first footer text when the soft keyboard opens.
 */
package com.evvirio.paradigm.app.ui.account;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.evvirio.paradigm.R;
import com.evvirio.paradigm.app.ui.account.events.MenuRefreshEvent;
import com.evvirio.paradigm.helper.backup.SharedPrefsHandler;
import com.evvirio.paradigm.helper.singleton.GlobalSingleton;

import java.util.HashMap;
import java.util.Map;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.Unregistrar;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginSignupFragment extends BaseAccountFragment implements View.OnClickListener {
    View parent;
    TextView user;
    TextView pass;
    TextView pass2;
    TextView login;
    TextView footer_txt_1, footer_txt_2;
    /**
     * Public and true by default, so the screen opens in login mode unless a caller sets it before
     * onActivityCreated runs refreshLogin.
     */
    public boolean islogin = true;
    public boolean redirectCredits;
    LinearLayout btns_parent;

    View header;
    TextView tx_title, tx_user, tx_pass, txt_confirm_pass, txt_info;

    View chest;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_login, container, false);

        // Registering a listener makes the root clickable, so taps on empty areas are consumed
        // here; onClick itself does nothing.
        rootView.setOnClickListener(this);

        tx_title = rootView.findViewById(R.id.tx_title);
        tx_user = rootView.findViewById(R.id.tx_user);
        tx_pass = rootView.findViewById(R.id.tx_pass);
        txt_confirm_pass = rootView.findViewById(R.id.txt_confirm_pass);
        txt_info = rootView.findViewById(R.id.txt_info);
        footer_txt_1 = rootView.findViewById(R.id.footer_txt_1);


        user = rootView.findViewById(R.id.user);
        pass = rootView.findViewById(R.id.pass);
        pass2 = rootView.findViewById(R.id.pass2);
        txt_confirm_pass = rootView.findViewById(R.id.txt_confirm_pass);
        login = rootView.findViewById(R.id.login);
        parent = rootView.findViewById(R.id.parent);
        footer_txt_1 = rootView.findViewById(R.id.footer_txt_1);
        footer_txt_2 = rootView.findViewById(R.id.footer_txt_2);

        footer_txt_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only flips the mode and relabels the form; text already typed into the fields is
                // kept.
                islogin = !islogin;

                refreshLogin();
            }
        });

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (islogin) {
                    doLogin();
                } else {
                    doSignUp();
                }
            }
        });

        return rootView;
    }

    private void doLogin() {
        String username = user.getText().toString();
        String password = pass.getText().toString();

        // Each field needs at least 4 characters; "abcd" passes and "abc" is rejected before any
        // request is made.
        if (username.length() < 4 || password.length() < 4) {
            Toast.makeText(getActivity(), "Username and Password must both be over 4 characters in length", Toast.LENGTH_LONG).show();
            return;
        }

        // prepare request data
        JSONObject o = new JSONObject();
        try {
            o.put("function", "signin");
            o.put("user", username);
            o.put("pass", password);
        } catch (Exception e) {
        }
        // The whole payload travels as one JSON string, e.g.
        // {"function":"signin","user":...,"pass":...}, and getParams below sends it as the single
        // form field "data".
        final String data = o.toString();

        // make request
        showLoading();
        // Requests go through the queue held by GlobalSingleton rather than a new queue per call.
        final RequestQueue myRequestQueue = GlobalSingleton.getRequestQueue(getActivity());
        StringRequest myRequest = new StringRequest(Request.Method.POST, "https://www.backend.example/clients/apex/apps/paradigm/purchase_api_v1.php",
                response -> {
            // Volley delivers this on the main thread, so showing toasts and hiding the loading
            // view here is allowed.
            hideLoading();
            try {
                JSONObject json = new JSONObject(response);
                // A reply with no status_code only hides the loading view. A reply that is not
                // "200", compared as a string, shows the server's message field.
                if (json.has("status_code")) {
                    if (json.getString("status_code").equalsIgnoreCase("200")) {
                        // A missing user object, token or message throws JSONException, which
                        // falls through to the generic unavailable toast.
                        JSONObject user = json.getJSONObject("user");
                        String token = user.getString("token");
                        saveTokenAndExit(token, response);
                    } else {
                        Toast.makeText(getActivity(), json.getString("message"), Toast.LENGTH_LONG).show();
                    }
                }
            } catch (JSONException e) {
                Toast.makeText(getActivity(), "Service temporary unavailable. Please try again Later.", Toast.LENGTH_LONG).show();
            }
            hideLoading();
        }, error -> {
            // Network failures and HTTP error statuses arrive here; the same message is shown for
            // all of them.
            hideLoading();
            Toast.makeText(getActivity(), "Service temporary unavailable. Please try again Later.", Toast.LENGTH_LONG).show();
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("data", data);
                return params;
            }
        };
        myRequestQueue.add(myRequest);
    }

    private void doSignUp() {
        String username = user.getText().toString();
        String password = pass.getText().toString();
        String password2 = pass2.getText().toString();

        if (username.length() < 4 || password.length() < 4) {
            Toast.makeText(getActivity(), "Username and Password must both be over 4 characters in length", Toast.LENGTH_LONG).show();
            return;
        }

        // The comparison is exact and case-sensitive.
        if (!password.equals(password2)) {
            Toast.makeText(getActivity(), "Passwords do not match", Toast.LENGTH_LONG).show();
            return;
        }

        // prepare request data
        JSONObject o = new JSONObject();
        try {
            // Only registration sends the device serial, under the key "serial".
            o.put("serial", Build.SERIAL);
            o.put("function", "register");
            o.put("user", username);
            o.put("pass", password);
        } catch (Exception e) {
        }
        final String data = o.toString();

        // make request
        showLoading();
        final RequestQueue myRequestQueue = GlobalSingleton.getRequestQueue(getActivity());
        StringRequest myRequest = new StringRequest(Request.Method.POST, "https://www.backend.example/clients/apex/apps/paradigm/purchase_api_v1.php",
                (String response) -> {
            hideLoading();
            try {
                JSONObject json = new JSONObject(response);
                if (json.has("status_code")) {
                    // getInt also accepts a numeric string, so both 200 and "200" count as
                    // success.
                    int errorCode = json.getInt("status_code");
                    if (errorCode == 200) {
                        JSONObject user = json.getJSONObject("user");
                        String token = user.getString("token");
                        saveTokenAndExit(token, response);
                    } else {
                        Toast.makeText(getActivity(), json.getString("message"), Toast.LENGTH_LONG).show();
                    }
                }
            } catch (JSONException e) {
                Toast.makeText(getActivity(), "Service temporary unavailable. Please try again Later.", Toast.LENGTH_LONG).show();
            }
            hideLoading();
        }, error -> {
            hideLoading();
            Toast.makeText(getActivity(), "Service temporary unavailable. Please try again Later.", Toast.LENGTH_LONG).show();
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("data", data);
                return params;
            }
        };
        myRequestQueue.add(myRequest);
    }

    /**
     * Called when the view is first ready and again on each mode toggle, so labels and the confirm
     * field always match islogin.
     */
    private void refreshLogin() {
        if (islogin) {
            footer_txt_1.setText("Don't have an account?");
            footer_txt_2.setText("Sign Up!");
            login.setText("LOGIN");
            pass2.setVisibility(View.GONE);
            txt_confirm_pass.setVisibility(View.GONE);
        } else {
            footer_txt_1.setText("Already have an account?");
            footer_txt_2.setText("Login!");
            login.setText("SIGN UP");
            pass2.setVisibility(View.VISIBLE);
            txt_confirm_pass.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Applies the initial mode once the views from onCreateView exist.
        refreshLogin();
    }

    /**
     * Parses the full response again for the id, username and transactions. If any field is
     * missing, nothing is saved and no event is posted. The fragment does not remove itself here;
     * it only posts MenuRefreshEvent.
     */
    private void saveTokenAndExit(String token, String response) {
        hideKeyboard(getActivity());

        try {
            JSONObject json = new JSONObject(response);
            JSONObject user = json.getJSONObject("user");
            String user_id = user.getString("id");
            String user_name = user.getString("username");
            // Transactions are stored as their JSON text, read from the same user object.
            JSONArray transactions = json.getJSONObject("user").getJSONArray("transactions");

            SharedPrefsHandler.saveRemoteUserCredentials(getActivity(), user_id, user_name, token, transactions.toString());

            EventBus.getDefault().post(new MenuRefreshEvent());
        } catch (JSONException e) {
        }

    }

    @Override
    public void onClick(View view) {
    }

    private void showInfo() {
    }

    @Override
    public String getStatusBarColor() {
        return "#000000";
    }

    /**
     * Set in onResume and released in onPause.
     */
    Unregistrar unregistrar;

    @Override
    public void onResume() {
        super.onResume();
        // When the keyboard opens, the labels and the first footer text are hidden. When it closes
        // they return, and the confirm-password pair is shown again only in sign-up mode.
        unregistrar = KeyboardVisibilityEvent.registerEventListener(getActivity(), isOpen -> {
            if (isOpen) {
                tx_title.setVisibility(View.GONE);
                txt_info.setVisibility(View.GONE);
                tx_user.setVisibility(View.GONE);
                tx_pass.setVisibility(View.GONE);
                txt_confirm_pass.setVisibility(View.GONE);
                footer_txt_1.setVisibility(View.GONE);
            } else {
                tx_title.setVisibility(View.VISIBLE);
                txt_info.setVisibility(View.VISIBLE);
                tx_user.setVisibility(View.VISIBLE);
                tx_pass.setVisibility(View.VISIBLE);
                footer_txt_1.setVisibility(View.VISIBLE);
                if (!islogin) {
                    txt_confirm_pass.setVisibility(View.VISIBLE);
                    pass2.setVisibility(View.VISIBLE);
                } else {
                    txt_confirm_pass.setVisibility(View.GONE);
                    pass2.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Registration happens in onResume and is undone here, so one listener is attached at a
        // time.
        unregistrar.unregister();
    }
}
