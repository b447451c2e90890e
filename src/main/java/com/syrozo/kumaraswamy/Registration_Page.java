/*
 * Runs the sign-up screen: it checks the form fields on the device, then hands them to
 * RegistrationIntentService and waits for the outcome as a local broadcast. The broadcast receiver
 * is registered in onResume and removed in onPause, so results are handled only while the screen
 * is in front. On success, updatePreferences stores the new session in the shared
 * "HDKumaraswamyPrefs" file, opens the dashboard and closes this screen. onCreate must set the
 * toolbar and load both typefaces before activityFindViewById runs, because that method reads
 * mToolbar, type and type_bold.
 */
package com.syrozo.kumaraswamy;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.syrozo.kumaraswamy.utils.Activity_Start;
import com.syrozo.kumaraswamy.utils.Constants;
import com.syrozo.kumaraswamy.utils.Utils;

@SuppressWarnings("ALL")
public class Registration_Page extends AppCompatActivity {

    /**
     * Filled from shared preferences in onCreate, with guest defaults when nothing is stored. The
     * receiver declares its own local accessToken, which hides this field inside onReceive.
     */
    String userName,accessToken;
    CheckBox checkBox;
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    private Toolbar mToolbar;
    /**
     * Request code given to the Play Services error dialog in checkPlayServices, so the result of
     * that dialog can be told apart from other requests.
     */
    public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    TextView nameTV,emailTV, pwdTV,phnTV, confirmPwdTV, progressTV, toolbarTitleTV, termsAndConditionTV;
    EditText nameEditText,emailEditText,phoneET, pwdEditText, cnfrmPwdEditText;
    Button registerBtn;

    SharedPreferences sharedpreferences;
    /**
     * activityHandlerCode comes from the "activityCode" extra of the launching intent.
     */
    int loginPosition,activityHandlerCode;
    RelativeLayout progressLayout;
    boolean flag = false;
    Typeface type,type_bold;
    /**
     * Holds the phone number read on the last Register click; the success branch of the receiver
     * stores this value, not anything returned by the service.
     */
    String userPhoneNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.registration_page);
        // The launching intent must carry extras; getExtras() returns null otherwise, and getInt
        // would then throw.
        activityHandlerCode = getIntent().getExtras().getInt("activityCode");
        // Sends one screen-view hit each time the activity is created.
        Tracker registrationName = GoogleAnalytics.getInstance(this).newTracker(Constants.ANALYTICS_ID);
        registrationName.setScreenName(Constants.ANALYTICS_TEST+" Registration_Page");
        registrationName.send(new HitBuilders.ScreenViewBuilder().build());
        if(Constants.SHOW_LOG)
            Log.e(Constants.TAG,"com.civic.civicnews - Registration_Page");

        // The toolbar must exist before activityFindViewById, which looks up the title view inside
        // mToolbar.
        mToolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        // Both fonts must load before activityFindViewById, which applies them to every label and
        // field.
        type = Typeface.createFromAsset(getAssets(), "font/Lato-Regular.ttf");
        type_bold = Typeface.createFromAsset(getAssets(), "font/Lato-Bold.ttf");
        activityFindViewById();

        sharedpreferences = getSharedPreferences("HDKumaraswamyPrefs", Context.MODE_PRIVATE);
        // These defaults apply when no user has signed in yet.
        accessToken = sharedpreferences.getString("accessToken","GUEST9087654312");
        userName = sharedpreferences.getString("username","GUEST");

        progressTV.setText(getString(R.string.loading));
        toolbarTitleTV.setText(getString(R.string.app_name));
        termsAndConditionTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.TERMS_AND_CONDITIONS_URL));
                startActivity(browserIntent);
            }
        });
	    // Every check runs even after one has failed, so all bad fields show their errors
	    // together; any failure leaves save false and nothing is sent.
	    registerBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Boolean save = true;
                String name = nameEditText.getText().toString();
                String email = emailEditText.getText().toString();
                userPhoneNo = phoneET.getText().toString();
                String pwd =  pwdEditText.getText().toString();
                String confirmPwd = cnfrmPwdEditText.getText().toString();
                String platform = "email";
                // Names shorter than 3 characters are rejected, e.g. "Al" fails and "Ali" passes;
                // the empty case already falls under the length test.
                if (name.length() == 0 || name.length() < 3) {
                    nameEditText.setError(getString(R.string.valEnterName));
                    save  = false;
                }
                // An empty email gets its own message, and only a non-empty one is passed to
                // Utils.isEmailValid.
                if(email.length() == 0){
                    emailEditText.setError(getString(R.string.valEnterEmail));
                    save =false;
                } else {
                    if(!Utils.isEmailValid(email)){
                        emailEditText.setError(getString(R.string.valEnterValidEmail));
                        save =false;
                    }
                }
                // The phone number is optional, but must have at least 10 digits when given
                if(userPhoneNo.length() > 0 ) {
	                // Only the length of the text is checked, e.g. a 9-character entry fails and
	                // an empty one passes.
	                if(userPhoneNo.length() < 10){
		                phoneET.setError(getString(R.string.valEnterValidPhnNo));
		                save = false;
	                }
                }
                // Passwords need at least 6 characters.
                if(pwd.length() == 0 || pwd.length() < 6){
                    pwdEditText.setError(getString(R.string.valEnterValidPWD));
                    save = false;
                }
                if(confirmPwd.length() == 0 || confirmPwd.length() < 6){
                    cnfrmPwdEditText.setError(getString(R.string.valConfirmPWD));
                    save = false;
                }
                // This runs after the length check, so when both fail, the mismatch message
                // replaces the length error on the confirm field.
                if(!confirmPwd.equals(pwdEditText.getText().toString())){
                    cnfrmPwdEditText.setError(getString(R.string.valPWDMismatch));
                    save = false;
                }
                // The terms box has no error slot, so a toast is shown for it instead.
                if(!checkBox.isChecked()){
                    Toast.makeText(Registration_Page.this,getString(R.string.valAgreeTAndC),Toast.LENGTH_SHORT).show();
                    save = false;
                }
                if(save) {
                    // Hides the keyboard before the progress overlay appears.
                    InputMethodManager inputManager = (InputMethodManager) Registration_Page.this.getSystemService( INPUT_METHOD_SERVICE );
                    inputManager.hideSoftInputFromWindow( Registration_Page.this.getCurrentFocus().getWindowToken(), 0 );
	                // When Play Services is unavailable, checkPlayServices shows a dialog or
	                // closes the screen, and no request is sent.
	                if (checkPlayServices()) {
		                progressLayout.setVisibility(View.VISIBLE);
		                // The service gets the form values as extras; its answer comes back
		                // through mRegistrationBroadcastReceiver.
		                Intent intent = new Intent(Registration_Page.this, RegistrationIntentService.class);
		                intent.putExtra("name", name);
		                intent.putExtra("email", email);
		                intent.putExtra("phoneNo", userPhoneNo);
		                intent.putExtra("pwd", pwd);
		                intent.putExtra("platform", platform);
		                intent.putExtra("isRegister", "false");
		                startService(intent);
	                }
                }
            }
        });

        // Handles the service result. The progress overlay is hidden for every code: codes 0, 1
        // and 3 show a warning dialog, code 2 saves the session and leaves the screen, and any
        // other code only hides the overlay.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int responceCode = intent.getExtras().getInt("resultCode");
                String sresult = intent.getExtras().getString("sresult");
                String accessToken = intent.getExtras().getString("accessToken");
                String emailNew = intent.getExtras().getString("email");
                String fName = intent.getExtras().getString("fullName");
                String proPic = intent.getExtras().getString("proPic");
                String platform = intent.getExtras().getString("platform");
                String source = intent.getExtras().getString("source");
                String userId = intent.getExtras().getString("userId");
                progressLayout.setVisibility(View.GONE);
                switch(responceCode) {
                    // no network
                    case 0:
                        TextView ok = Utils.warningAlertDialog(Registration_Page.this,Constants.NO_NETWORK_CONNECTION);
                        ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The cast expects the OK view's tag to hold the Dialog it belongs
                                // to.
                                Dialog d = (Dialog) v.getTag();
                                d.dismiss();
                            }
                        });
                        break;

                    // server error
                    case 1:
                        TextView okSE = Utils.warningAlertDialog(Registration_Page.this,Constants.SERVER_CONNECTION_ERROR);
                        okSE.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Dialog d = (Dialog) v.getTag();
                                d.dismiss();
                            }
                        });
                        break;
                    // registration succeeded
                    case 2:
                        // The proPic value from the broadcast is not passed on; updatePreferences
                        // stores an empty picture instead.
                        updatePreferences(fName, emailNew,platform,accessToken,userPhoneNo);
                	break;
                    // error response from the server
                    case 3:
                        // The server's own message text is shown as it arrived.
                        TextView okER = Utils.warningAlertDialog(Registration_Page.this,sresult);
                        okER.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Dialog d = (Dialog) v.getTag();
                                d.dismiss();
                            }
                        });
                        break;
                }
            }
        };
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch(id) {
            // The toolbar Up arrow closes this screen and returns to the one below it.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the unregister call in onPause, so the receiver is never registered twice
        // across pause and resume cycles.
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("registrationCompleteHDKumaraswamy"));
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    /**
     * Binds each view and sets its font: bold for the title, the terms link and the button,
     * regular for the rest.
     */
    public void activityFindViewById() {
        toolbarTitleTV = (TextView)mToolbar.findViewById(R.id.toolbarTitleTV);
        toolbarTitleTV.setTypeface(type_bold);
        nameTV = (TextView) findViewById(R.id.nameTV);
        nameTV.setTypeface(type);
        nameEditText = (EditText) findViewById(R.id.nameET);
        nameEditText.setTypeface(type);
        emailTV = (TextView) findViewById(R.id.emailTV);
        emailTV.setTypeface(type);
        emailEditText = (EditText) findViewById(R.id.rEmailIdET);
        emailEditText.setTypeface(type);
        phnTV = (TextView) findViewById(R.id.phnTV);
        phnTV.setTypeface(type);
        phoneET = (EditText) findViewById(R.id.phoneET);
        phoneET.setTypeface(type);
        pwdTV = (TextView) findViewById(R.id.pwdTV);
        pwdTV.setTypeface(type);
        pwdEditText = (EditText) findViewById(R.id.pwdEText);
        pwdEditText.setTypeface(type);
        confirmPwdTV = (TextView) findViewById(R.id.confirmPwdTV);
        confirmPwdTV.setTypeface(type);
        cnfrmPwdEditText = (EditText) findViewById(R.id.confirmPwdEText);
        cnfrmPwdEditText.setTypeface(type);
        checkBox = (CheckBox) findViewById(R.id.checkBox);
        checkBox.setTypeface(type);
        termsAndConditionTV = (TextView) findViewById(R.id.termsAndConditionTV);
        termsAndConditionTV.setTypeface(type_bold);
        registerBtn = (Button) findViewById(R.id.registerButton);
        registerBtn.setTypeface(type_bold);
        progressLayout = (RelativeLayout) findViewById(R.id.progressLayout);
        progressTV = (TextView) findViewById(R.id.progressTV);
        progressTV.setTypeface(type);
    }

    /**
     * Overwrites the stored session: the email is saved as both "username" and "email", the user
     * is marked logged in with an unverified phone, and the picture is cleared. apply() writes in
     * the background, then the dashboard opens at position 1 and finish() keeps this screen off
     * the back stack.
     */
    public void updatePreferences(String fullName, String emailId, String platForm, String accessToken, String userPhoneNo){
        sharedpreferences = getSharedPreferences("HDKumaraswamyPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString("accessToken", accessToken);
        editor.putString("fullName",fullName);
        editor.putString("username",emailId);
        editor.putString("email",emailId);
        editor.putString("platform", platForm);
        editor.putString("proPic","");
        editor.putBoolean("loggedIn", true);
        editor.putString("phonenumber",userPhoneNo);
        editor.putBoolean("isPhoneVerified", false);
        editor.apply();
        Activity_Start.dashboard(Registration_Page.this,1);
        finish();
    }

    /**
     * Returns true only when Play Services reports SUCCESS. A fixable problem shows the system
     * dialog and returns false; any other problem logs, closes the activity and returns false.
     */
    public boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST)
                        .show();
            } else {
                Log.i(Constants.TAG, "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }
}
