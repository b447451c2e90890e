/*
 * Runs a login or push registration in the background and reports the outcome to the UI as a local
 * broadcast with the action emailLoginCompleteHDKumaraswamy. onHandleIntent reads the login
 * extras, fetches a GCM token, and picks by platformCode: Facebook (0), Google (1), email (2) or
 * guest registration (3). Each path starts an AsyncTask that posts a form to the server;
 * doInBackground sets a result code and returns the server message, and onPostExecute broadcasts
 * both, plus user fields for logins. Codes are 0 no connection, 1 request or parse failure, 2
 * login success, 200 guest success, 3 server refusal, 10 social timeout. Any other platformCode
 * sends nothing.
 */
package com.syrozo.kumaraswamy;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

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

public class LoginIntentService extends IntentService {

	private static final String TAG = "LoginIntentService";

	public LoginIntentService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			// All extras are read up front. getExtras() must be non-null; absent strings come back
			// null, and an absent platformCode reads as 0, which is the Facebook path.
			String email = intent.getExtras().getString("email");
			String fullName = intent.getExtras().getString("fullName");
			String pwd = intent.getExtras().getString("pwd");
			String jsonResponse = intent.getExtras().getString("jsonResponse");
			int platformCode = intent.getExtras().getInt("platformCode");
			InstanceID instanceID = InstanceID.getInstance(getApplicationContext());
			// getToken blocks on the network. That is possible here because onHandleIntent runs on
			// the IntentService worker thread. A failure lands in the catch below.
			String token = instanceID.getToken(getString(R.string.gcm_defaultSenderId),
					"GCM", null);
			if(platformCode == 0){
				sendFBRegistrationToServer(token, jsonResponse, platformCode);
			}else if(platformCode == 1){
				sendGoogleRegistrationToServer(token, fullName, email, platformCode);
			}else if(platformCode== 2){
				sendEmailRegistrationToServer(token, email, pwd,"GUEST_ACCESS_TOKEN");
			}else if(platformCode == 3){
				sendGcmRegistrationToServer(token,"GUEST", "GUEST_ACCESS_TOKEN");
			}
		} catch (Exception e) {
			if (Constants.SHOW_LOG)
				Log.e(Constants.TAG,"Failed to complete token refresh"+ e.getMessage());
			// The waiting screen still gets an answer: resultCode 1, the server error.
			LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("emailLoginCompleteHDKumaraswamy").putExtra("resultCode", 1));
		}
	}

	/**
	 * Sends the email login together with the GCM token to the server.
	 */
	private void sendEmailRegistrationToServer(String token, String userName, String password, String accessToken) {
		// The argument order sets the params indices LoginAsynctask reads: 0 URL, 1 user name, 2
		// password, 3 access token, 4 GCM token.
		new LoginAsynctask(LoginIntentService.this).execute(URLS.LOGIN_URL, 
				userName, password,accessToken,token);
	}

	private void sendFBRegistrationToServer(String token, String userdata, int platformCode) {
		// For Facebook, params[1] carries the jsonResponse extra, which SocialLoginAsynctask
		// parses for name and email; params[3] and params[4] stay empty.
		new SocialLoginAsynctask(LoginIntentService.this, platformCode)
		.execute(URLS.SOCIAL_MEDIA_LOGIN_URL, 
				userdata, token,"","");
	}
	private void sendGoogleRegistrationToServer(String token, String name, String email, int platformCode) {
		// For Google, params[1] is empty, and the name and email arrive as params[3] and
		// params[4].
		new SocialLoginAsynctask(LoginIntentService.this, platformCode)
		.execute(URLS.SOCIAL_MEDIA_LOGIN_URL, 
				"", token,name,email);
	}

	private void sendGcmRegistrationToServer(String token, String userName, String password) {
		// The guest password and access token are the same literal, so GuestGcmAsynctask hashes
		// params[2] for the password and also sends it as the access token.
		new GuestGcmAsynctask(LoginIntentService.this).execute(URLS.GCM_REGISTRATION_URL, 
				userName, password,token);
	}



	/**
	 * Registers a guest device's GCM token. On success it broadcasts only the server message and
	 * code 200, with none of the user fields.
	 */
	public class GuestGcmAsynctask extends AsyncTask<String, Void, String> {
		int result;
		Context mContext;
		JSONObject jObject;
		String atoken="", fullName="", email="",phoneNo, proPic="", platform="", userId, isPhoneVerified, isMsgEnabled, referralCode;
		GuestGcmAsynctask(Context mContext) {
			this.mContext=mContext;
		}

		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// With no connectivity the request is skipped, and code 0 is broadcast with a null
			// message.
			if (!Utils.isConnected(mContext)){
				result=0;
				return null;
			}else{
				String sresult = null;

				// Only the MD5 of the password is posted; the access token goes as given in
				// params[2].
				String md5pass =  Utils.md5(params[2]);
				HashMap<String, String> nameValuePairs = new HashMap<String, String>();	
				nameValuePairs.put("userName", params[1]);
				nameValuePairs.put("password", md5pass);
				nameValuePairs.put("accessToken", params[2]);
				nameValuePairs.put("gcmid", params[3]);//Gcm key
				HTTPPostNewRequest msgPostService = new HTTPPostNewRequest(params[0], nameValuePairs);
				if (Constants.SHOW_LOG)
					Log.e(Constants.TAG,"GuestGcmAsynctask nameValuePairs: "+nameValuePairs.keySet());
				String JsonResponse;
				try{
					JsonResponse=msgPostService.ExecPOSTRequest();	
				}catch (SocketTimeoutException e) {
					if (Constants.SHOW_LOG)
						Log.e(Constants.TAG,"GuestGcmAsynctask : timeOutException");
					result=1;
					return sresult;
				} catch (Exception localException) {
					if (Constants.SHOW_LOG)
						Log.e(Constants.TAG,"GuestGcmAsynctask localException: "+localException.getMessage());
					result=1;
					return sresult;
				}
				// Reached only with a response body, since both failure branches above return
				// early with code 1 and a null message.
				JsonParser parser=new JsonParser(JsonResponse);
				try{
					if (Constants.SHOW_LOG)
						Log.e(Constants.TAG,"GuestGcmAsynctask JsonResponse: "+JsonResponse);
					parser.parserResponseHeader();
					jObject=new JSONObject(JsonResponse);
					// An error code of 1 in the header means success here. Any other value is a
					// server refusal (code 3) that carries the server message.
					if (parser.getErrorCode()==1){	
						result=200;
						sresult=parser.getErrorMessage();
					}
					else {
						if (Constants.SHOW_LOG)
							Log.e(Constants.TAG,"GuestGcmAsynctask: Login Failed");
						result=3;
						sresult=parser.getErrorMessage();
					}
				}catch (JSONException e) {
					if (Constants.SHOW_LOG)
						Log.e(Constants.TAG,"GuestGcmAsynctask: Couldn't get any data from the url JSON EXCEPTION"+e.getMessage());
					// A malformed body gives code 1, and sresult stays null.
					result=1;
				}

				return sresult;
			}
		}

		protected void onPostExecute(String sresult) {

			// Notify UI that registration has completed.
			Intent registrationComplete = new Intent("emailLoginCompleteHDKumaraswamy");
			registrationComplete.putExtra("sresult", sresult);
			registrationComplete.putExtra("resultCode", result);
			LocalBroadcastManager.getInstance(LoginIntentService.this).sendBroadcast(registrationComplete);
		}
	}

	/**
	 * Email login. On success it copies the user's profile fields from the response into the
	 * task's fields so onPostExecute can broadcast them.
	 */
	public class LoginAsynctask extends AsyncTask<String, Void, String> {
		int result;
		Context mContext;
		JSONObject jObject;
		String atoken="", fullName="", email="",phoneNo, proPic="", platform="", userId, isPhoneVerified;
		LoginAsynctask(Context mContext) {
			this.mContext=mContext;
		}

		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			if (!Utils.isConnected(mContext)){
				result=0;
				return null;
			}else{
				String sresult = null;

				String md5pass =  Utils.md5(params[2]);
				HashMap<String, String> nameValuePairs = new HashMap<String, String>();	
				nameValuePairs.put("userName", params[1]);
				nameValuePairs.put("password", md5pass);
				// Unlike the guest task, the access token comes from params[3] and the GCM token
				// from params[4].
				nameValuePairs.put("accessToken", params[3]);
				nameValuePairs.put("gcmid", params[4]);//Gcm key
				HTTPPostNewRequest msgPostService = new HTTPPostNewRequest(params[0], nameValuePairs);
				if (Constants.SHOW_LOG)
					Log.e(Constants.TAG,"LoginAsynctask nameValuePairs: "+nameValuePairs.keySet());
				String JsonResponse;
				try{
					JsonResponse=msgPostService.ExecPOSTRequest();	
				}catch (SocketTimeoutException e) {
					if (Constants.SHOW_LOG)
						Log.e(Constants.TAG,"LoginAsynctask : timeOutException");
					result=1;
					return sresult;
				} catch (Exception localException) {
					if (Constants.SHOW_LOG)
						Log.e(Constants.TAG,"LoginAsynctask localException: "+localException.getMessage());
					result=1;
					return sresult;
				}
				JsonParser parser=new JsonParser(JsonResponse);
				try{
					if (Constants.SHOW_LOG)
						Log.e(Constants.TAG,"LoginAsynctask JsonResponse: "+JsonResponse);
					parser.parserResponseHeader();
					jObject=new JSONObject(JsonResponse);
					if (parser.getErrorCode()==1){	
						result=2;
						// getString throws JSONException if a key is missing, so result, already
						// set to 2, is overwritten with 1. Fields read before the failing key keep
						// their new values and are still broadcast.
						atoken = jObject.getString("accessToken");
						fullName = jObject.getString("fullName");
						email = jObject.getString("email");
						proPic = jObject.getString("profilePic");
						platform = jObject.getString("platform");
						userId = jObject.getString("userId");
						isPhoneVerified = jObject.getString("isPhoneVerified");
						phoneNo = jObject.getString("phoneNo");
						sresult=parser.getErrorMessage();
					}
					else {
						if (Constants.SHOW_LOG)
							Log.e(Constants.TAG,"LoginAsynctask: Login Failed");
						result=3;
						sresult=parser.getErrorMessage();
					}
				}catch (JSONException e) {
					if (Constants.SHOW_LOG)
						Log.e(Constants.TAG,"LoginAsynctask: Couldn't get any data from the url JSON EXCEPTION"+e.getMessage());
					result=1;
				}

				return sresult;
			}
		}

		/**
		 * The broadcast is sent on failure too. Fields not reached keep their defaults: empty
		 * strings for atoken, fullName, email, proPic and platform, and null for userId, phoneNo
		 * and isPhoneVerified.
		 */
		protected void onPostExecute(String sresult) {

			// Notify UI that registration has completed.
			Intent registrationComplete = new Intent("emailLoginCompleteHDKumaraswamy");
			registrationComplete.putExtra("sresult", sresult);
			registrationComplete.putExtra("resultCode", result);
			registrationComplete.putExtra("atoken", atoken);
			registrationComplete.putExtra("fullName", fullName);
			registrationComplete.putExtra("email", email);
			registrationComplete.putExtra("proPic", proPic);
			registrationComplete.putExtra("platform", platform);
			registrationComplete.putExtra("userId", userId);
			registrationComplete.putExtra("phoneNo", phoneNo);
			registrationComplete.putExtra("isPhoneVerified", isPhoneVerified);
			LocalBroadcastManager.getInstance(LoginIntentService.this).sendBroadcast(registrationComplete);
		}
	}	

	/**
	 * Facebook or Google login. It builds the user's name, email and platform label locally and
	 * posts them with the GCM token. On success it takes the server's profile fields, including
	 * whether the user already existed.
	 */
	public class SocialLoginAsynctask extends AsyncTask<String, Void, String> {
		int result, platformCode;
		Context mContext;
		JSONObject jObject;
		String fullName="", email="", source="mobile-android";
		String phoneNo, proPic="", platform="",atoken="", userId="", isPhoneVerified;
		Boolean userExists;
		SocialLoginAsynctask(Context mContext, int platformCode) {
			this.mContext=mContext;
			this.platformCode = platformCode;
		}

		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			if (!Utils.isConnected(mContext)){
				result=0;
				return null;
			}else{
				String sresult = null;
				// If the Facebook JSON lacks name or email, the task returns code 1 before any
				// request. A platformCode other than 0 or 1 leaves email, fullName and platform
				// empty but still posts.
				if(platformCode == 0){
					try{
						JSONObject facebookJson = new JSONObject(params[1]);
						fullName = facebookJson.getString("name");
						email = facebookJson.getString("email");
						atoken = "GUEST_ACCESS_TOKEN";
						platform = "Facebook";
					}catch (JSONException e){
						result=1;
						return sresult;
					}
				}else if(platformCode == 1){
					fullName=params[3];
					email=params[4];
					atoken = "GUEST_ACCESS_TOKEN";
					platform = "Google";
				}
				HashMap<String, String> nameValuePairs = new HashMap<String, String>();	
				// userName is params[1]: the Facebook JSON text for Facebook, and an empty string
				// for Google.
				nameValuePairs.put("userName", params[1]);
				nameValuePairs.put("gcmid", params[2]);//Gcm key
				nameValuePairs.put("email", email);
				nameValuePairs.put("fullName", fullName);
				nameValuePairs.put("source", source);
				nameValuePairs.put("platform", platform);
				nameValuePairs.put("accessToken", atoken);
				HTTPPostNewRequest msgPostService = new HTTPPostNewRequest(params[0], nameValuePairs);
				if (Constants.SHOW_LOG)
					Log.e(Constants.TAG,"SocialLoginAsynctask nameValuePairs: "+nameValuePairs);
				String JsonResponse;
				try{
					JsonResponse=msgPostService.ExecPOSTRequest();	
				}catch (SocketTimeoutException e) {
					if (Constants.SHOW_LOG)
						Log.e(Constants.TAG,"SocialLoginAsynctask : timeOutException");
					// A timeout gives code 10 here, while the other tasks give 1; other exceptions
					// still give 1.
					result=10;
					return sresult;
				} catch (Exception localException) {
					if (Constants.SHOW_LOG)
						Log.e(Constants.TAG,"SocialLoginAsynctask localException: "+localException.getMessage());
					result=1;
					return sresult;
				}
				JsonParser parser=new JsonParser(JsonResponse);
				try{
					if (Constants.SHOW_LOG)
						Log.e(Constants.TAG,"SocialLoginAsynctask JsonResponse: "+JsonResponse);
					parser.parserResponseHeader();
					jObject=new JSONObject(JsonResponse);
					if (parser.getErrorCode()==1){	
						result=2;
						atoken = jObject.getString("accessToken");
						fullName = jObject.getString("fullName");
						email = jObject.getString("email");
						proPic = jObject.getString("profilePic");
						platform = jObject.getString("platform");
						userId = jObject.getString("userId");
						isPhoneVerified = jObject.getString("isPhoneVerified");
						phoneNo = jObject.getString("phoneNo");
						// getBoolean needs userExists in the response. If it is missing, it throws
						// and the result becomes 1.
						userExists = jObject.getBoolean("userExists");
						sresult=parser.getErrorMessage();
					}
					else {
						if (Constants.SHOW_LOG)
							Log.e(Constants.TAG,"SocialLoginAsynctask: Login Failed");
						result=3;
						sresult=parser.getErrorMessage();
					}
				}catch (JSONException e) {
					if (Constants.SHOW_LOG)
						Log.e(Constants.TAG,"SocialLoginAsynctask: Couldn't get any data from the url JSON EXCEPTION"+e.getMessage());
					result=1;
				}

				return sresult;
			}
		}

		protected void onPostExecute(String sresult) {

			// Notify UI that registration has completed.
			Intent registrationComplete = new Intent("emailLoginCompleteHDKumaraswamy");
			registrationComplete.putExtra("sresult", sresult);
			registrationComplete.putExtra("resultCode", result);
			registrationComplete.putExtra("atoken", atoken);
			registrationComplete.putExtra("fullName", fullName);
			registrationComplete.putExtra("email", email);
			registrationComplete.putExtra("proPic", proPic);
			registrationComplete.putExtra("platform", platform);
			registrationComplete.putExtra("userId", userId);
			registrationComplete.putExtra("phoneNo", phoneNo);
			registrationComplete.putExtra("isPhoneVerified", isPhoneVerified);
			// Passing the boxed Boolean adds it as a Serializable extra. It is null unless the
			// success branch read it.
			registrationComplete.putExtra("userExists", userExists);
			LocalBroadcastManager.getInstance(LoginIntentService.this).sendBroadcast(registrationComplete);
		}

	}
}
