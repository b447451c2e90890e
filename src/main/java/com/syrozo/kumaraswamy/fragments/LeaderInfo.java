/*
 * Shows a leader's profile loaded from a server and lets a logged-in user cast an up or down vote
 * on that leader. onCreateView reads leaderId and partyLogo from the arguments, loads fonts and
 * views, and starts LeaderDetailsAsynctask. That task posts the user name, token and leader id,
 * parses the reply into the shared leaderDetailsObj, and on success calls UpdateUI to fill the
 * views and show the scroll view. A long press on either fingerprint image re-reads the login
 * state and then either starts LeaderVoteAsynctask with "Y" or "N" or shows a login prompt. The
 * vote task writes the new vote and percentages into the same leaderDetailsObj and redraws through
 * UpdateUI, and both tasks turn failures into a ServerResult that picks a warning dialog.
 */
package com.syrozo.kumaraswamy.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.syrozo.kumaraswamy.LandingScreenTemp;
import com.syrozo.kumaraswamy.R;
import com.syrozo.kumaraswamy.bean.LeaderDetails;
import com.syrozo.kumaraswamy.utils.Constants;
import com.syrozo.kumaraswamy.utils.HTTPPostNewRequest;
import com.syrozo.kumaraswamy.utils.JsonParser;
import com.syrozo.kumaraswamy.utils.URLS;
import com.syrozo.kumaraswamy.utils.Utils;
import com.squareup.picasso.Picasso;

import java.net.SocketTimeoutException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LeaderInfo extends Fragment{


	TextView leaderNameTV,leaderPartyNameTV,leaderBirthdayTV,educationTV,leaderCurrentInfoTV,contentInfoTV,
						leadersWikiTV,facebookLinkTV,websiteLinkTV,aboutTV,linksInfoTV,upVotePerTV,downVotePerTV,progressTV;
	ImageView leaderImg,partyLogoImg,upVoteFingerPrintImg,upVoteImg,downVoteFingerPrintImg,downVoteImg;
	RelativeLayout progressLayout;
	ScrollView scrollView;
	CardView linksCV;
	
	/**
	 * partyLogo comes only from the arguments, never from the server reply, and is appended to
	 * URLS.IMAGE_BASE_URL in UpdateUI.
	 */
	String leaderId = "",partyLogo = "";
	LeaderDetailsAsynctask leaderDetailsTask;
	LeaderVoteAsynctask postVoteTask;
	/**
	 * Shared by both tasks and UpdateUI: the details task replaces it, the vote task changes it in
	 * place from its background thread, and UpdateUI reads it on the UI thread. It starts as an
	 * empty object.
	 */
	LeaderDetails leaderDetailsObj = new LeaderDetails();

	/**
	 * The token and user name are read when the view is built and again on each long press; both
	 * tasks send whatever values these fields hold at that moment.
	 */
	SharedPreferences sharedpreferences;
	String accessToken,userName;
	boolean loggedInFlag;

	/**
	 * These must be loaded before findViewById runs, because it passes them to setTypeface.
	 */
	Typeface type;
	Typeface type_bold ;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		
		View rootView = inflater.inflate(R.layout.fragment_leadersbiodata, container, false);
		
		// getArguments() is dereferenced directly, so the fragment must be created with an
		// arguments Bundle; a missing key leaves the field null.
		leaderId = getArguments().getString("leaderId");
		partyLogo = getArguments().getString("partyLogo");

		Tracker t;
		// A new tracker is built and one screen view is sent on every view creation, so coming
		// back to this fragment records another hit.
		t = GoogleAnalytics.getInstance(getActivity()).newTracker(Constants.ANALYTICS_ID);
		t.setScreenName(Constants.ANALYTICS_TEST + " LeaderInfo");
		t.send(new HitBuilders.ScreenViewBuilder().build());
		if(Constants.SHOW_LOG){Log.e(Constants.TAG, Constants.APP_PACKAGE_NAME+".fragments - LeaderInfo");}

		type = Typeface.createFromAsset(getActivity().getAssets(),"font/Lato-Regular.ttf");
		type_bold = Typeface.createFromAsset(getActivity().getAssets(),"font/Lato-Bold.ttf");

		findViewById(rootView);


		sharedpreferences = getActivity().getSharedPreferences("HDKumaraswamyPrefs", Context.MODE_PRIVATE);
		// When nothing is stored, a fixed guest token and the name "GUEST" are used, so the
		// details request still goes out for a user who never logged in.
		accessToken = sharedpreferences.getString("accessToken", "GUEST9087654312");
		userName = sharedpreferences.getString("username", "GUEST");

		// execute runs onPreExecute at once on this thread and shows the progress layout. The
		// scroll view is then hidden, and only UpdateUI makes it visible again, so a failed load
		// leaves just the warning dialog.
		leaderDetailsTask = new LeaderDetailsAsynctask(getActivity());
		leaderDetailsTask.execute(URLS.GET_LEADER_DETAILS_URL);
		scrollView.setVisibility(View.GONE);


		upVoteFingerPrintImg.setOnLongClickListener(new View.OnLongClickListener() {

	    	public boolean onLongClick(View v) {
	    		
	    		Vibrator v1 = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
				v1.vibrate(200);
				
				// Login state is read again at press time because the user may log in or out after
				// the view was built; the vote task then sends these fresh values.
				loggedInFlag = sharedpreferences.getBoolean("loggedIn", false);
				accessToken = sharedpreferences.getString("accessToken", "GUEST9087654312");
				userName = sharedpreferences.getString("username", "GUEST");

				// Only a stored loggedIn of true posts a vote; otherwise a login dialog is shown
				// and nothing is sent.
				if(loggedInFlag){
					callAsyntask("Y");
				}else{
					Utils.loginAlertDialog(getActivity(), Constants.AC_NO_CLEAR,type,type_bold);

				} 
				// Returning false leaves the long press unconsumed.
				return false;
	    	}
		});

		downVoteFingerPrintImg.setOnLongClickListener(new View.OnLongClickListener() {

	    	public boolean onLongClick(View v) {
	    		
	    		Vibrator v1 = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
				v1.vibrate(200);
				
				loggedInFlag = sharedpreferences.getBoolean("loggedIn", false);
				accessToken = sharedpreferences.getString("accessToken", "GUEST9087654312");
				userName = sharedpreferences.getString("username", "GUEST");

				if(loggedInFlag){
					// "N" becomes the isUpVote parameter, which marks a down vote.
					callAsyntask("N");
				}else{
					Utils.loginAlertDialog(getActivity(), Constants.AC_NO_CLEAR,type,type_bold);

				} 
				return false;
	    	}
		});

		
		websiteLinkTV.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// UpdateUI hides a link view whose value is empty. The stored text goes to
				// Uri.parse unchanged, with no scheme added.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(leaderDetailsObj.getWebsite())));

			}
		});

		leadersWikiTV.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(leaderDetailsObj.getWiki())));

			}
		});

		facebookLinkTV.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(leaderDetailsObj.getFacebookLink())));

			}
		});
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Sets a static flag in LandingScreenTemp on every resume, not only the first one.
		LandingScreenTemp.IS_BACK_FROM_LEVEL2 = true;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// cancel(true) interrupts the request started with the view when the view goes. A
		// cancelled AsyncTask skips onPostExecute, so UpdateUI is not called after that.
		if(leaderDetailsTask!=null)
		leaderDetailsTask.cancel(true);
	}

	
	/**
	 * Binds every view field from rootView and applies the fonts. It must run after type and
	 * type_bold are loaded and before any listener or task touches these fields.
	 */
	public void findViewById(View rootView) {

		scrollView = (ScrollView)rootView.findViewById(R.id.scrollView);
		linksCV = (CardView)rootView.findViewById(R.id.linksCV);

		progressLayout = (RelativeLayout)rootView.findViewById(R.id.progressLayout);
		progressTV = (TextView)rootView.findViewById(R.id.progressTV);
		progressTV.setTypeface(type);

		leaderNameTV = (TextView)rootView.findViewById(R.id.leadername);
		leaderNameTV.setTypeface(type_bold);

		leaderPartyNameTV = (TextView)rootView.findViewById(R.id.leaderpartyname);
		leaderPartyNameTV.setTypeface(type);

		leaderBirthdayTV = (TextView)rootView.findViewById(R.id.leaderbirth);
		leaderBirthdayTV.setTypeface(type);

		educationTV = (TextView)rootView.findViewById(R.id.leadereduation);
		educationTV.setTypeface(type);

		leaderCurrentInfoTV = (TextView)rootView.findViewById(R.id.leadercurrent);
		leaderCurrentInfoTV.setTypeface(type);

		aboutTV = (TextView)rootView.findViewById(R.id.aboutTV);
		aboutTV.setTypeface(type_bold);
		
		contentInfoTV = (TextView)rootView.findViewById(R.id.contentinfo);
		contentInfoTV.setTypeface(type);
		
		leaderImg = (ImageView)rootView.findViewById(R.id.leaderphoto);
		
		partyLogoImg = (ImageView)rootView.findViewById(R.id.partyLogo);
		
		linksInfoTV = (TextView)rootView.findViewById(R.id.linksInfoTV);
		linksInfoTV.setTypeface(type_bold);
		
		websiteLinkTV = (TextView)rootView.findViewById(R.id.websiteLinkTV);
		websiteLinkTV.setTypeface(type);

		leadersWikiTV = (TextView)rootView.findViewById(R.id.wiki);
		leadersWikiTV.setTypeface(type);

		facebookLinkTV = (TextView)rootView.findViewById(R.id.facebook);
		facebookLinkTV.setTypeface(type);
		
		// The fingerprint images are the long-press targets, while upVoteImg and downVoteImg only
		// show which side is selected.
		upVoteFingerPrintImg=(ImageView)rootView.findViewById(R.id.upVoteFingerPrintImg);
		upVoteImg=(ImageView)rootView.findViewById(R.id.upVoteImg);
		
		downVoteFingerPrintImg=(ImageView)rootView.findViewById(R.id.downVoteFingerPrintImg);
		downVoteImg=(ImageView)rootView.findViewById(R.id.downVoteImg);

		upVotePerTV = (TextView)rootView.findViewById(R.id.upVotePerTV);
		upVotePerTV.setTypeface(type);

		downVotePerTV = (TextView)rootView.findViewById(R.id.downVotePerTV);
		downVotePerTV.setTypeface(type);
	}

	/**
	 * Starts a new vote task on each call. params[0] is the URL and params[1] the "Y" or "N" flag
	 * that doInBackground reads; the field keeps only the latest task.
	 */
	public void callAsyntask(String isUpVote){
		postVoteTask = new LeaderVoteAsynctask(getActivity());
		postVoteTask.execute(URLS.LEADERS_SUBMIT_VOTE_URL,isUpVote);
	}

	/**
	 * Fills all views from leaderDetailsObj and reveals the scroll view. It is called on the UI
	 * thread from the success path of both tasks.
	 */
	public void UpdateUI(){
		scrollView.setVisibility(View.VISIBLE);

		leaderNameTV.setText(leaderDetailsObj.getLeaderFullName());
		leaderPartyNameTV.setText(getString(R.string.party)+leaderDetailsObj.getPartyFullname());
		// The description and both percentage strings are rendered as HTML rather than plain text.
		contentInfoTV.setText(Html.fromHtml(leaderDetailsObj.getDescription()));

		upVotePerTV.setText(Html.fromHtml(leaderDetailsObj.getLeaderUpVotesPer()));
		downVotePerTV.setText(Html.fromHtml(leaderDetailsObj.getLeaderDownVotesPer()));

		// The vote state picks the icons. userVoted "Y" with isUpVote "Y" selects the up icon,
		// puts the voted mark on the up fingerprint and clears the down one; "Y" with any other
		// isUpVote does the reverse; no vote shows both fingerprints. Example: after a down vote
		// the task sets "Y" and "N", so the else branch runs and the up fingerprint is cleared.
		if(leaderDetailsObj.getUserVoted().equalsIgnoreCase("Y")){
			if(leaderDetailsObj.getIsUpVote().equalsIgnoreCase("Y")){
				upVoteImg.setImageResource(R.mipmap.upvote_s);
				downVoteImg.setImageResource(R.mipmap.downvote);
				upVoteFingerPrintImg.setImageResource(R.mipmap.voted);
				downVoteFingerPrintImg.setImageDrawable(null);
			}
			else{
				upVoteImg.setImageResource(R.mipmap.upvote);
				downVoteImg.setImageResource(R.mipmap.downvote_s);
				downVoteFingerPrintImg.setImageResource(R.mipmap.voted);
				upVoteFingerPrintImg.setImageDrawable(null);
			}
		}
		else{
			upVoteImg.setImageResource(R.mipmap.upvote);
			downVoteImg.setImageResource(R.mipmap.downvote);
			downVoteFingerPrintImg.setImageResource(R.mipmap.finger_print);
			upVoteFingerPrintImg.setImageResource(R.mipmap.finger_print);
		}

		// An empty logo value, or the text "null" in any case, shows the launcher icon instead.
		// Unlike isValueEmpty, this check does not trim, so a value of spaces still loads a URL.
		if(partyLogo!=null && !partyLogo.equals("") && !partyLogo.equalsIgnoreCase("null")){
			Picasso.with(getActivity()).load(URLS.IMAGE_BASE_URL+partyLogo).
			placeholder(R.mipmap.ic_empty_large)
			.error(R.mipmap.ic_empty_large)
			.into(partyLogoImg);
		}
		else{
			partyLogoImg.setImageResource(R.mipmap.ic_launcher);
		}
		
		// Each optional row is hidden when isValueEmpty is true; otherwise it shows a localized
		// label followed by the value.
		if(isValueEmpty(leaderDetailsObj.getDateOfBirth())){
			leaderBirthdayTV.setVisibility(View.GONE);
		}
		else{
			leaderBirthdayTV.setVisibility(View.VISIBLE);
			leaderBirthdayTV.setText(getText(R.string.dob)+leaderDetailsObj.getDateOfBirth());			
		}
		
		if(isValueEmpty(leaderDetailsObj.getQualification())){
			educationTV.setVisibility(View.GONE);
		}
		else{
			educationTV.setVisibility(View.VISIBLE);
			educationTV.setText(getText(R.string.education)+leaderDetailsObj.getQualification());
		}
		
		if(isValueEmpty(leaderDetailsObj.getCurrentPosition())){
			leaderCurrentInfoTV.setVisibility(View.GONE);
		}
		else{
			leaderCurrentInfoTV.setVisibility(View.VISIBLE);
			leaderCurrentInfoTV.setText(getText(R.string.currentPosition)+leaderDetailsObj.getCurrentPosition());
		}
		
		// The links card is hidden only when all three links are empty. With one link present the
		// card shows, and the two empty rows are hidden below.
		if(isValueEmpty(leaderDetailsObj.getWebsite()) && 
				isValueEmpty(leaderDetailsObj.getWiki()) &&
				isValueEmpty(leaderDetailsObj.getFacebookLink())){
			linksCV.setVisibility(View.GONE);
		}
		else{
			linksCV.setVisibility(View.VISIBLE);

		}
		
		if(isValueEmpty(leaderDetailsObj.getWebsite())){
			websiteLinkTV.setVisibility(View.GONE);
		}
		else{
			websiteLinkTV.setVisibility(View.VISIBLE);
			websiteLinkTV.setText(leaderDetailsObj.getWebsite());
		}
		
		if(isValueEmpty(leaderDetailsObj.getWiki())){
			leadersWikiTV.setVisibility(View.GONE);
		}
		else{
			leadersWikiTV.setVisibility(View.VISIBLE);
			leadersWikiTV.setText(leaderDetailsObj.getWiki());
		}
		
		if(isValueEmpty(leaderDetailsObj.getFacebookLink())){
			facebookLinkTV.setVisibility(View.GONE);
		}
		else{
			facebookLinkTV.setVisibility(View.VISIBLE);
			facebookLinkTV.setText(leaderDetailsObj.getFacebookLink());
		}
		
		
		// With no image the default picture is shown; Picasso also uses that picture as its
		// placeholder and on a load error.
		if(isValueEmpty(leaderDetailsObj.getLeaderImage())){
			leaderImg.setImageResource(R.mipmap.default_pic);
		}
		else{
			Picasso.with(getActivity()).load(URLS.IMAGE_BASE_URL+leaderDetailsObj.getLeaderImage()).
			placeholder(R.mipmap.default_pic)
			.error(R.mipmap.default_pic)
			.into(leaderImg);
		}
	}
	
	/**
	 * True for null, for text that is blank after trimming, or for the literal "null" in any case.
	 * For example, " NULL " gives true and "nullx" gives false.
	 */
	public boolean isValueEmpty(String content){
		return (content == null || content.trim().equals("") || content.trim().equalsIgnoreCase("null"));
	}

	/**
	 * Posts the user's vote. On success it writes the vote and the returned percentages into
	 * leaderDetailsObj, and UpdateUI then redraws the screen from them.
	 */
	public class LeaderVoteAsynctask extends AsyncTask<String, Void, String> {

		Context mContext;
		JSONObject jObject;
		String isUpVoteStr,JsonResponse;
		/**
		 * Every return path of doInBackground sets this first, so onPostExecute always finds a
		 * value to switch on.
		 */
		protected Constants.ServerResult result;

		public LeaderVoteAsynctask (Context context) {
			mContext = context;
		}

		public Constants.ServerResult getResult() {
			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The options menu is turned off while either task runs, and the progress layout stays
			// up until onPostExecute hides it.
			setHasOptionsMenu(false);
			progressLayout.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... params) {

			// Without a connection no request is built, and the result is NO_NETWORK_CONNECTION.
			if (!Utils.isConnected(mContext)) {
				result = Constants.ServerResult.NO_NETWORK_CONNECTION;
				return null;
			}
			
			// Kept in a field because a successful reply stores it as the user's choice.
			isUpVoteStr = params[1];
			HashMap<String, String> nameValuePairs = new HashMap<String, String>();
			nameValuePairs.put("userName", userName);
			nameValuePairs.put("accessToken",accessToken);
			nameValuePairs.put("leaderId", leaderId);
			nameValuePairs.put("isUpVote", isUpVoteStr);

			// userName, accessToken and leaderId are fragment fields, read here on the background
			// thread.
			HTTPPostNewRequest msgPostService = new HTTPPostNewRequest(params[0],nameValuePairs);
			if(Constants.SHOW_LOG){
				// the access token is left out of the log
				HashMap<String, String> loggedPairs = new HashMap<String, String>(nameValuePairs);
				loggedPairs.remove("accessToken");
				Log.e(Constants.TAG,"LeaderVoteAsynctask nameValuePairs: "+loggedPairs);
			}

			try {
				JsonResponse = msgPostService.ExecPOSTRequest();
			} catch (SocketTimeoutException e) {
				if(Constants.SHOW_LOG){Log.e(Constants.TAG,"LeaderVoteAsynctask : timeOutException");}
				result = Constants.ServerResult.TIME_OUT_ERROR;
				return null;
			}
			catch (Exception localException) {
				if(Constants.SHOW_LOG){Log.e(Constants.TAG,"LeaderVoteAsynctask localException: "+localException.getMessage());}
				result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
				return null;
			}

			JsonParser parser = new JsonParser(JsonResponse);

			try {
				if(Constants.SHOW_LOG){Log.e(Constants.TAG,"LeaderVoteAsynctask JsonResponse: "+JsonResponse);}

				// parserResponseHeader fills the error code and message used below.
				parser.parserResponseHeader();
				jObject = new JSONObject(JsonResponse);

				// An error code of 1 is the only success case. Any other code becomes PHP_ERROR,
				// and the server's message is returned as the task result.
				if (parser.getErrorCode() == 1) {
					result = Constants.ServerResult.SUCCESS;
					
					// These writes run on the background thread, and UpdateUI reads them after
					// onPostExecute. If either percentage key is missing, getString throws, and
					// the catch replaces SUCCESS with SERVER_CONNECTION_ERROR.
					leaderDetailsObj.setUserVoted("Y");
					leaderDetailsObj.setIsUpVote(isUpVoteStr);
					leaderDetailsObj.setLeaderUpVotesPer(jObject.getString("upVotesPercentage"));
					leaderDetailsObj.setLeaderDownVotesPer(jObject.getString("downVotesPercentage"));
					return parser.getErrorMessage();
					
				}
				else {
					if(Constants.SHOW_LOG){Log.e(Constants.TAG,"LeaderVoteAsynctask: Failed");}
					result = Constants.ServerResult.PHP_ERROR;
					return parser.getErrorMessage();
				}

			} catch (JSONException e) {
				// A reply that is not valid JSON is shown to the user as a server connection
				// error.
				if(Constants.SHOW_LOG){Log.e(Constants.TAG,"LeaderVoteAsynctask: Couldn't get any data from the url JSON EXCEPTION"+e.getMessage());}
				result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
			}
			return null;
		}

		@Override
		protected void onPostExecute(final String sresult)
		{
			progressLayout.setVisibility(View.GONE);

			TextView okBT;
			View.OnClickListener btnListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The OK button's tag must hold its Dialog, or this cast fails.
					Dialog dialog = (Dialog)v.getTag();
					dialog.dismiss();

				}
			};

			switch (getResult()) {
			case SUCCESS:
				// The vote is not cancelled when the user leaves; a screen already closed is
				// not redrawn.
				if (isAdded())
					UpdateUI();
				break;
			case NO_NETWORK_CONNECTION:
				okBT =  Utils.warningAlertDialog(mContext,Constants.NO_NETWORK_CONNECTION);
				okBT.setOnClickListener(btnListener);
				break;
			case SERVER_CONNECTION_ERROR:
				okBT =  Utils.warningAlertDialog(mContext,Constants.SERVER_CONNECTION_ERROR);
				okBT.setOnClickListener(btnListener);
				break;
			case PHP_ERROR:
				// The message "Access Token invalid", compared ignoring case, logs the user out
				// before the message is shown in the dialog.
				if(sresult.equalsIgnoreCase("Access Token invalid")){
					Utils.logout(getActivity());
				}
				okBT =  Utils.warningAlertDialog(mContext,sresult);
				okBT.setOnClickListener(btnListener);
				break;	
			case TIME_OUT_ERROR:
				okBT =  Utils.warningAlertDialog(mContext,Constants.TIME_OUT_ERROR);
				okBT.setOnClickListener(btnListener);
				break;

			}

		}
	}

	/**
	 * Loads the leader's profile once per view. Its result chooses between UpdateUI and a warning
	 * dialog.
	 */
	public class LeaderDetailsAsynctask extends AsyncTask<String, Void, String> {

		Context mContext;
		JSONObject jObject;
		String JsonResponse;
		protected Constants.ServerResult result;

		public LeaderDetailsAsynctask (Context context) {
			mContext = context;
		}

		public Constants.ServerResult getResult() {
			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			setHasOptionsMenu(false);
			progressLayout.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... params) {

			if (!Utils.isConnected(mContext)) {
				result = Constants.ServerResult.NO_NETWORK_CONNECTION;
				return null;
			}

			// Same form as the vote request without isUpVote. A user who is not logged in sends
			// the guest defaults.
			HashMap<String, String> nameValuePairs = new HashMap<String, String>();
			nameValuePairs.put("userName", userName);
			nameValuePairs.put("accessToken",accessToken);
			nameValuePairs.put("leaderId", leaderId);
			
			HTTPPostNewRequest msgPostService = new HTTPPostNewRequest(params[0],nameValuePairs);
			if(Constants.SHOW_LOG){
				// the access token is left out of the log
				HashMap<String, String> loggedPairs = new HashMap<String, String>(nameValuePairs);
				loggedPairs.remove("accessToken");
				Log.e(Constants.TAG,"LeaderDetailsAsynctask nameValuePairs: "+loggedPairs);
			}

			try {
				JsonResponse = msgPostService.ExecPOSTRequest();
			} catch (SocketTimeoutException e) {
				if(Constants.SHOW_LOG){Log.e(Constants.TAG,"LeaderDetailsAsynctask : timeOutException");}
				result = Constants.ServerResult.TIME_OUT_ERROR;
				return null;
			}
			catch (Exception localException) {
				if(Constants.SHOW_LOG){Log.e(Constants.TAG,"LeaderDetailsAsynctask localException: "+localException.getMessage());}
				result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
				return null;
			}

			// leaderDetailsObj is reset to an empty object as soon as a reply arrives, so on
			// PHP_ERROR or a JSON failure it holds no earlier data. On success it is replaced
			// again by the parsed profile.
			leaderDetailsObj = new LeaderDetails();
			JsonParser parser = new JsonParser(JsonResponse);

			try {
				if(Constants.SHOW_LOG){Log.e(Constants.TAG,"LeaderDetailsAsynctask JsonResponse: "+JsonResponse);}

				parser.parserResponseHeader();
				jObject = new JSONObject(JsonResponse);

				if (parser.getErrorCode() == 1) {
					result = Constants.ServerResult.SUCCESS;

					leaderDetailsObj = parser.parseLeaderDetails();
					return parser.getErrorMessage();
				}
				else {
					if(Constants.SHOW_LOG){Log.e(Constants.TAG,"LeaderDetailsAsynctask: Failed");}
					result = Constants.ServerResult.PHP_ERROR;
					return parser.getErrorMessage();
				}

			} catch (JSONException e) {
				if(Constants.SHOW_LOG){Log.e(Constants.TAG,"LeaderDetailsAsynctask: Couldn't get any data from the url JSON EXCEPTION"+e.getMessage());}
				result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
			}
			return null;
		}

		@Override
		protected void onPostExecute(final String sresult)
		{
			progressLayout.setVisibility(View.GONE);

			TextView okBT;
			View.OnClickListener btnListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Dialog dialog = (Dialog)v.getTag();
					dialog.dismiss();

				}
			};

			switch (getResult()) {
			case SUCCESS:
				UpdateUI();
				break;
			case NO_NETWORK_CONNECTION:
				okBT =  Utils.warningAlertDialog(mContext,Constants.NO_NETWORK_CONNECTION);
				okBT.setOnClickListener(btnListener);
				break;
			case SERVER_CONNECTION_ERROR:
				okBT =  Utils.warningAlertDialog(mContext,Constants.SERVER_CONNECTION_ERROR);
				okBT.setOnClickListener(btnListener);
				break;
			case PHP_ERROR:
				// Same handling as in the vote task: an invalid token logs the user out, and the
				// server message is then shown.
				if(sresult.equalsIgnoreCase("Access Token invalid")){
					Utils.logout(getActivity());
				}
				okBT =  Utils.warningAlertDialog(mContext,sresult);
				okBT.setOnClickListener(btnListener);
				break;	
			case TIME_OUT_ERROR:
				okBT =  Utils.warningAlertDialog(mContext,Constants.TIME_OUT_ERROR);
				okBT.setOnClickListener(btnListener);
				break;

			}

		}
	}
}
