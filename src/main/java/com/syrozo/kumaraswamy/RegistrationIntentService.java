/*
 * Registers a user with the server in the background: onHandleIntent reads the sign-up extras,
 * asks InstanceID for a GCM token and hands everything to SignUpAsynctask. The task posts the form
 * to the register URL, parses the reply and reports back through a local broadcast with action
 * registrationCompleteHDKumaraswamy carrying resultCode, the server message and user fields.
 * resultCode is 0 with no connection, 1 on a network, timeout or JSON failure, 2 on success and 3
 * when the server refuses. Any exception before the task starts also ends in a resultCode 1
 * broadcast.
 */
package com.syrozo.kumaraswamy;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.syrozo.kumaraswamy.utils.Constants;
import com.syrozo.kumaraswamy.utils.HTTPPostNewRequest;
import com.syrozo.kumaraswamy.utils.JsonParser;
import com.syrozo.kumaraswamy.utils.URLS;
import com.syrozo.kumaraswamy.utils.Utils;

import java.net.SocketTimeoutException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationIntentService extends IntentService {
    private static final String TAG = "RegIntentService";
    private static final String[] TOPICS = {"global"};

    /**
     * TAG is passed to IntentService as the name of its worker thread.
     */
    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs on the IntentService worker thread, where the blocking getToken call is allowed. It
        // returns once the task is started, so the final broadcast comes from the task, not from
        // here.
        try {
           String name = intent.getExtras().getString("name");
           String email = intent.getExtras().getString("email");
           String pwd = intent.getExtras().getString("pwd");
           String phoneNo = intent.getExtras().getString("phoneNo");
            String platform = intent.getExtras().getString("platform");
            String isRegister = intent.getExtras().getString("isRegister");
            InstanceID instanceID = InstanceID.getInstance(this);
            // The token is requested for the sender id in the gcm_defaultSenderId string resource;
            // any failure lands in the catch below.
            String token = instanceID.getToken(getString(R.string.gcm_defaultSenderId), GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            sendRegistrationToServer(pwd,email,name,phoneNo,platform,isRegister,token);
        }catch (Exception e){
            if (Constants.SHOW_LOG)
                Log.e(Constants.TAG, "Failed to complete token refresh", e);
            // The waiting screen still gets an answer: resultCode 1, the server error.
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("registrationCompleteHDKumaraswamy").putExtra("resultCode", 1));
        }
    }


    private void sendRegistrationToServer(String pwd, String email, String name, String phoneNo, String platform, String isRegister, String token) {
        // The argument order is fixed by doInBackground: params[0] is the URL, then password,
        // email, name, phone, platform, isRegister, and the token at params[7].
        new SignUpAsynctask(RegistrationIntentService.this).execute(URLS.REGISTER_USER_URL, pwd, email, name, phoneNo, platform, isRegister, token);
    }

    public class SignUpAsynctask extends AsyncTask<String, Void, String> {
        Context mContext;
        /**
         * result becomes the resultCode extra. The fields below are filled in doInBackground and
         * read in onPostExecute, so with no connection they stay null, gcmToken stays empty, and
         * the broadcast carries nulls.
         */
        int result;
        JSONObject jObject;
        String atoken , fullName , email , proPic , source , phoneNo , platform ,isRegister;
        String gcmToken = "";
        SignUpAsynctask(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // s becomes the sresult extra; it stays null for codes 0 and 1.
            String s = null;
            if (!Utils.isConnected(mContext))
                result = 0;
            else {
                // The password is sent only after going through Utils.md5, never as given.
                String md5pass = Utils.md5(params[1]);
                String accessToken = "YOUR_GUEST_ACCESS_TOKEN";
                email = params[2];
                fullName = params[3];
                proPic = "";
                source = "mobile-android";
                phoneNo = params[4];
                platform = params[5];
                isRegister = params[6];
                gcmToken = params[7]; //GCM TOKEN ID

                // Keys are the form field names sent to the server; platform and isRegister pass
                // through unchanged from the starting intent.
                HashMap<String, String> nameValuePairs = new HashMap<String, String>();
                nameValuePairs.put("accessToken", accessToken);
                nameValuePairs.put("platform", platform);
                nameValuePairs.put("password", md5pass);
                nameValuePairs.put("email", email);
                nameValuePairs.put("fullName", fullName);
                nameValuePairs.put("phoneNo", phoneNo);
                nameValuePairs.put("source", source);
                nameValuePairs.put("isRegister", isRegister);
                nameValuePairs.put("gcmid", gcmToken);

                HTTPPostNewRequest msgPostService = new HTTPPostNewRequest(params[0],
                        nameValuePairs);
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "SignUpAsynctask: nameValuePairs" + nameValuePairs.keySet());

                String JsonResponse;
                try {
                    JsonResponse = msgPostService.ExecPOSTRequest();
                    if (Constants.SHOW_LOG)
                        Log.e(Constants.TAG, "SignUpAsynctask: Response received");
                } catch (SocketTimeoutException e) {

                    if (Constants.SHOW_LOG)
                        Log.e(Constants.TAG, "SignUpAsynctask : timeOutException");
                    result = 1;
                    return s;
                } catch (Exception localException) {
                    if (Constants.SHOW_LOG)
                        Log.e(Constants.TAG, "SignUpAsynctask: localException" + localException.getMessage());
                    result = 1;
                    return s;
                }

                // parserResponseHeader runs before getErrorCode and getErrorMessage are read, and
                // error code 1 counts as success here. If accessToken is missing, getString throws
                // after result was set to 2, and the catch turns it into 1.
                try {
                    JsonParser parser = new JsonParser(
                            JsonResponse);
                    parser.parserResponseHeader();
                    jObject = new JSONObject(JsonResponse);
                    if (parser.getErrorCode() == 1) {
                        result = 2;
                        atoken = jObject
                                .getString("accessToken");
                        s = parser.getErrorMessage();
                    } else {
                        if (Constants.SHOW_LOG) {
                            Log.e(Constants.TAG, "SignUpAsynctask: Registration Failed");
                        }
                        result = 3;
                        s = parser.getErrorMessage();
                    }
                } catch (JSONException e) {
                    if (Constants.SHOW_LOG)
                        Log.e(Constants.TAG,
                                "SignUpAsynctask: Couldn't get any data from the url Json Exception msg "
                                        + e.getMessage());
                    result = 1;
                }

            }
            return s;
        }

        @Override
        protected void onPostExecute(String sresult) {
            // Sent on every outcome; accessToken is null unless result is 2.
            Intent registrationComplete = new Intent("registrationCompleteHDKumaraswamy");
            registrationComplete.putExtra("sresult",sresult);
            registrationComplete.putExtra("resultCode",result);
            registrationComplete.putExtra("accessToken", atoken);
            registrationComplete.putExtra("fullName", fullName);
            registrationComplete.putExtra("email", email);
            registrationComplete.putExtra("platform", platform);
            registrationComplete.putExtra("source", source);
            LocalBroadcastManager.getInstance(RegistrationIntentService.this).sendBroadcast(registrationComplete);
        }
    }

}
