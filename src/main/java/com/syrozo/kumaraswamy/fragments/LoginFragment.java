/*
 * An email login screen with a forgot-password link and a create-account link. Login validates the
 * email and a password of at least six characters, then shows a progress overlay and starts
 * LoginIntentService. The service's result comes back as a local broadcast. The receiver is
 * created in onCreateView, but it is registered only between onResume and onPause. It hides the
 * overlay and then either shows a warning or stores the user in shared preferences and moves on to
 * the screen chosen by displayPos. Forgot password posts the email through
 * ForgotPasswordAsynctask, and onDestroyView cancels that task.
 */
package com.syrozo.kumaraswamy.fragments;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.syrozo.kumaraswamy.LandingScreenTemp;
import com.syrozo.kumaraswamy.LoginIntentService;
import com.syrozo.kumaraswamy.R;
import com.syrozo.kumaraswamy.utils.Activity_Start;
import com.syrozo.kumaraswamy.utils.Constants;
import com.syrozo.kumaraswamy.utils.MessagePostAsynctask;
import com.syrozo.kumaraswamy.utils.URLS;
import com.syrozo.kumaraswamy.utils.Utils;

import java.util.HashMap;


/**
 * Email login inside LandingScreenTemp. The "displayPos" argument names the screen to open after
 * a successful login: 11002 the profile, 11004 submit news.
 */
public class LoginFragment extends Fragment {

    TextView emailTV, pwdTV, forgotPwdTV, createAccountTV, progressTV;
    EditText emailET, pwdET;
    Button loginBtn;
    RelativeLayout progressLayout;

    /**
     * These are the "HDKumaraswamyPrefs" preferences, the same file the submit-content screen
     * opens, so a successful login here is visible to the other screens.
     */
    SharedPreferences sharedpreferences;
    /**
     * Both values are read once in onCreateView and sent with forgot-password requests;
     * updatePreferences does not refresh them.
     */
    String accessToken, userName;
    int displayPos;
    /**
     * Because the receiver is registered only while the fragment is resumed, a login result
     * broadcast while it is paused never reaches it.
     */
    BroadcastReceiver mLoginBroadcastReceiver;
    /**
     * This stays null until the first forgot-password click. It is kept only so onDestroyView can
     * cancel the task.
     */
    ForgotPasswordAsynctask forgotPwdTask;

    Typeface type, type_bold;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_login, container, false);

        Tracker t = GoogleAnalytics.getInstance(getActivity()).newTracker(Constants.ANALYTICS_ID);
        t.setScreenName(Constants.ANALYTICS_TEST + " LoginFragment");
        t.send(new HitBuilders.ScreenViewBuilder().build());
        if (Constants.SHOW_LOG) {
            Log.e(Constants.TAG, Constants.APP_PACKAGE_NAME + ".fragments - LoginFragment");
        }

        type = Typeface.createFromAsset(getActivity().getAssets(), "font/Lato-Regular.ttf");
        type_bold = Typeface.createFromAsset(getActivity().getAssets(), "font/Lato-Bold.ttf");
        // This call must come after the typefaces are loaded above, since it applies them to each
        // view.
        findViewById(rootView);

        // LandingScreenTemp.changeToLoginFragment always passes "displayPos".
        displayPos = getArguments().getInt("displayPos");

        sharedpreferences = getActivity().getSharedPreferences("HDKumaraswamyPrefs", Context.MODE_PRIVATE);
        // When nobody has logged in yet, fixed guest values are used.
        accessToken = sharedpreferences.getString("accessToken", "GUEST9087654312");
        userName = sharedpreferences.getString("username", "GUEST");

        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As on the registration form, every check runs so all invalid fields show their
                // error at once.
                boolean save = true;
                String email = emailET.getText().toString();
                String pwd = pwdET.getText().toString();
                if (!isEmailOk(email)) {
                    save = false;
                }
                // Any password under six characters fails, so "abc12" (length 5) shows the error
                // and "abc123" passes.
                if (pwd.length() == 0 || pwd.length() < 6) {
                    pwdET.setError(getString(R.string.valEnterValidPWD));
                    save = false;
                }
                if (save) {
                    ((LandingScreenTemp) getActivity()).hideKeyboard();
                    // The overlay stays up until the broadcast receiver hides it.
                    progressLayout.setVisibility(View.VISIBLE);
                    // platformCode 2 is the email login of LoginIntentService; it answers with the
                    // "emailLoginCompleteHDKumaraswamy" broadcast.
                    Intent intent = new Intent(getActivity(), LoginIntentService.class);
                    intent.putExtra("email", email);
                    intent.putExtra("pwd", pwd);
                    // The email and password go to the service as intent extras.
                    intent.putExtra("platformCode", 2);
                    getActivity().startService(intent);
                }
            }
        });

        forgotPwdTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = emailET.getText().toString();
                // isEmailOk sets the field error itself, so nothing else is needed when it fails.
                // The password is not checked on this path.
                if (isEmailOk(email)) {
                    ((LandingScreenTemp) getActivity()).hideKeyboard();
                    forgotPwdTask = new ForgotPasswordAsynctask(getActivity());
                    forgotPwdTask.execute(URLS.FORGOT_PWD_URL, email);
                }
            }
        });

        createAccountTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The create-account link passes navigation to Activity_Start.loginNoClear and
                // does nothing else here.
                Activity_Start.loginNoClear(getActivity(), Constants.AC_NO_CLEAR);
            }
        });

        mLoginBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Bundle.getInt returns 0 when "resultCode" is missing, so such a broadcast shows
                // the no-network warning.
                int responceCode = intent.getExtras().getInt("resultCode");
                String sresult = intent.getExtras().getString("sresult");
                // The overlay is hidden before the switch, so it clears even for a code not listed
                // below; such a code shows nothing.
                progressLayout.setVisibility(View.GONE);
                switch (responceCode) {
                    // no network
                    case 0:
                        showWarning(Constants.NO_NETWORK_CONNECTION);
                        break;
                    // server error
                    case 1:
                        showWarning(Constants.SERVER_CONNECTION_ERROR);
                        break;
                    // login succeeded
                    case 2:
                        // On success, the stored user replaces any guest values, and the code then
                        // moves on to another screen.
                        updatePreferences(intent.getExtras());
                        break;
                    // error response from the server
                    case 3:
                        showWarning(sresult);
                        break;
                }
            }
        };

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration here is paired with the unregister in onPause, so the receiver is never
        // registered twice.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mLoginBroadcastReceiver,
                new IntentFilter("emailLoginCompleteHDKumaraswamy"));
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mLoginBroadcastReceiver);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // cancel(true) makes AsyncTask skip onPostExecute, so a finished request cannot touch the
        // overlay or show a dialog after the views are gone.
        if (forgotPwdTask != null) {
            forgotPwdTask.cancel(true);
        }
    }

    /**
     * Regular Lato goes on every text view except the login button and the create-account link,
     * which use bold. Because the overlay's loading text is set here, it is ready before the
     * overlay is first shown.
     */
    public void findViewById(View rootView) {
        emailTV = (TextView) rootView.findViewById(R.id.emailTV);
        emailTV.setTypeface(type);
        emailET = (EditText) rootView.findViewById(R.id.emailET);
        emailET.setTypeface(type);
        pwdTV = (TextView) rootView.findViewById(R.id.pwdTV);
        pwdTV.setTypeface(type);
        pwdET = (EditText) rootView.findViewById(R.id.pwdET);
        pwdET.setTypeface(type);
        loginBtn = (Button) rootView.findViewById(R.id.loginBtn);
        loginBtn.setTypeface(type_bold);
        forgotPwdTV = (TextView) rootView.findViewById(R.id.forgotPwdTV);
        forgotPwdTV.setTypeface(type);
        createAccountTV = (TextView) rootView.findViewById(R.id.createAccountTV);
        createAccountTV.setTypeface(type_bold);
        progressLayout = (RelativeLayout) rootView.findViewById(R.id.progressLayout);
        progressTV = (TextView) rootView.findViewById(R.id.progressTV);
        progressTV.setTypeface(type);
        progressTV.setText(getString(R.string.loading));
    }

    /**
     * Sets the email field error as the registration form does and returns false when the email
     * is empty or not valid.
     */
    private boolean isEmailOk(String email) {
        // The empty check comes first, so an empty field gets the "enter email" message and not
        // the "valid email" one.
        if (email.length() == 0) {
            emailET.setError(getString(R.string.valEnterEmail));
            return false;
        }
        if (!Utils.isEmailValid(email)) {
            emailET.setError(getString(R.string.valEnterValidEmail));
            return false;
        }
        return true;
    }

    private void showWarning(String msg) {
        // The OK listener reads the dialog from the view's tag, so warningAlertDialog must store
        // the Dialog there or the cast fails.
        TextView ok = Utils.warningAlertDialog(getActivity(), msg);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog d = (Dialog) v.getTag();
                d.dismiss();
            }
        });
    }

    /**
     * Stores the user from the login broadcast under the keys Registration_Page writes, plus
     * userId, proPic and isPhoneVerified, then opens the screen displayPos names.
     */
    public void updatePreferences(Bundle extras) {
        String fullName = extras.getString("fullName");
        String email = extras.getString("email");
        String proPic = extras.getString("proPic");
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString("accessToken", extras.getString("atoken"));
        editor.putString("fullName", fullName);
        // The email is stored under both "username" and "email".
        editor.putString("username", email);
        editor.putString("email", email);
        editor.putString("platform", extras.getString("platform"));
        editor.putString("proPic", proPic);
        editor.putBoolean("loggedIn", true);
        editor.putString("phonenumber", extras.getString("phoneNo"));
        editor.putString("userId", extras.getString("userId"));
        // The server sends the flag as text; "Y" marks a verified number, as the app's other
        // server flags do.
        editor.putBoolean("isPhoneVerified", "Y".equalsIgnoreCase(extras.getString("isPhoneVerified")));
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the navigation below already sees the new user.
        editor.apply();

        LandingScreenTemp temp = (LandingScreenTemp) getActivity();
        // The drawer header is updated before navigating so it shows the new name and picture on
        // the next screen.
        temp.updateNavigationProfileLayout(fullName, proPic);
        // For example, 11004 selects the submit-news drawer item. Any value other than 11002 or
        // 11004, including 0, goes to the dashboard with empty arguments.
        if (displayPos == 11002) {
            temp.changeToProfile();
        } else if (displayPos == 11004) {
            temp.findMenuItemFromFragment(R.id.nav_submitNews);
        } else {
            temp.changeToDashboard("", "", "", "", 0);
        }
    }

    /**
     * Sends the email to the forgot-password script. params[0] is the URL and params[1] the email.
     * The server's message is shown whatever the outcome.
     */
    public class ForgotPasswordAsynctask extends MessagePostAsynctask {

        ForgotPasswordAsynctask(Context context) {
            super(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The overlay shown here is hidden in onPostExecute whatever the result.
            progressLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected HashMap<String, String> pairs(String... params) {
            HashMap<String, String> nameValuePairs = new HashMap<String, String>();
            // The stored user name and token, or the guest defaults, go with the email. params[0]
            // is not added to the form.
            nameValuePairs.put("userName", userName);
            nameValuePairs.put("accessToken", accessToken);
            nameValuePairs.put("email", params[1]);
            return nameValuePairs;
        }

        @Override
        protected void onPostExecute(String sresult) {
            progressLayout.setVisibility(View.GONE);
            // SUCCESS falls through to PHP_ERROR, so both show the server's own text. Any result
            // not listed only hides the overlay.
            switch (getResult()) {
                case SUCCESS:
                case PHP_ERROR:
                    showWarning(sresult);
                    break;
                case NO_NETWORK_CONNECTION:
                    showWarning(Constants.NO_NETWORK_CONNECTION);
                    break;
                case SERVER_CONNECTION_ERROR:
                    showWarning(Constants.SERVER_CONNECTION_ERROR);
                    break;
                case TIME_OUT_ERROR:
                    showWarning(Constants.TIME_OUT_ERROR);
                    break;
            }
        }
    }
}
