/*
 * Shows one leader's profile in a fragment. It fetches details for the leaderId passed in its
 * arguments, renders them, and can post an up or down vote for that leader. onCreateView binds the
 * views, reads the stored credentials and starts LeaderDetailsAsynctask. That task POSTs userName,
 * accessToken and leaderId, replaces leaderDetailsObj with the parsed result, and on success calls
 * UpdateUI. callAsyntask runs LeaderVoteAsynctask, which updates the same leaderDetailsObj in
 * place with the vote and the new percentages, then calls UpdateUI again. leaderDetailsObj is the
 * state shared by the background tasks, UpdateUI and the three link listeners.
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
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class MyInfo extends Fragment {

	/**
	 * leaderId and partyLogo come from the fragment arguments and are sent with, or used
	 * alongside, every request; userName and accessToken come from shared preferences.
	 */
	String userName, accessToken, leaderId = "", partyLogo = "";
	SharedPreferences sharedpreferences;
	Typeface type, type_bold;
	boolean loggedInFlag;
	LeaderDetailsAsynctask leaderDetailsTask;
	LeaderVoteAsynctask postVoteTask;
	/**
	 * Starts as an empty object so the link listeners have something to read before the first
	 * fetch completes; the details task replaces it and the vote task mutates it.
	 */
	LeaderDetails leaderDetailsObj = new LeaderDetails();

	TextView leaderNameTV, aboutTV, contentInfoTV, linksInfoTV,
			websiteLinkTV, facebookLinkTV, leadersWikiTV,
			leaderPartyNameTV, upVotePerTV, downVotePerTV;

	RelativeLayout progressLayout;
	ImageView leaderImg, partyLogoImg;

	TextView leaderBirthdayTV, educationTV, progressTV,
			leaderCurrentInfoTV;
	ScrollView scrollView;
	LinearLayout voteLayout;

	ImageView upVoteImg, downVoteImg, upVoteFingerPrintImg, downVoteFingerPrintImg;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.fragment_leadersbiodata, container, false);
		
		// Precondition: the fragment must be created with an arguments Bundle, or getArguments()
		// returns null and this line throws.
		leaderId = getArguments().getString("leaderId");
		partyLogo = getArguments().getString("partyLogo");
		// Analytics
		Tracker tracker = GoogleAnalytics.getInstance(getActivity()).newTracker(Constants.ANALYTICS_ID);
        tracker.setScreenName(Constants.ANALYTICS_TEST + " MyInfo");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

		if (Constants.SHOW_LOG) {
			Log.e(Constants.TAG, "com.syrozo.kumaraswamy.fragments - LeaderInfo");
		}
		// The typefaces must exist before findViewById runs, because that method applies them to
		// each text view as it binds it.
		type = Typeface.createFromAsset(getActivity().getAssets(),
				"font/Lato-Regular.ttf");
		type_bold = Typeface.createFromAsset(getActivity().getAssets(),
				"font/Lato-Bold.ttf");
		findViewById(rootView);
		// Restore preferences
		sharedpreferences = getActivity().getSharedPreferences("HDKumaraswamyPrefs",
				Context.MODE_PRIVATE);
		// When no login has been stored, these defaults are sent to the server in place of real
		// credentials.
		accessToken = sharedpreferences.getString("accessToken", "GUEST9087654312");
		userName = sharedpreferences.getString("username", "GUEST");

		// The task is kept in a field so onDestroyView can cancel it; execute can only be called
		// once per AsyncTask instance.
		leaderDetailsTask = new LeaderDetailsAsynctask(getActivity());
		leaderDetailsTask.execute(URLS.GET_LEADER_DETAILS_URL);

		// Content and vote areas start hidden; UpdateUI makes the scroll view visible only after a
		// successful fetch.
		scrollView.setVisibility(View.GONE);
		voteLayout.setVisibility(View.GONE);
		websiteLinkTV.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// The URL is read from leaderDetailsObj at click time, so it reflects the latest
				// fetch. UpdateUI hides each link view when its value is empty, so only non-empty
				// links can be tapped.
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(leaderDetailsObj.getWebsite()));
				startActivity(i);
			}
		});
		leadersWikiTV.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Intent wikiIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(leaderDetailsObj.getWiki()));
		        startActivity(wikiIntent);
			}
		});
		facebookLinkTV.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Intent facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(leaderDetailsObj.getFacebookLink()));
		        startActivity(facebookIntent);
			}
		});
		return rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Sets the landing screen's static flag on every resume, including when the user returns
		// to this fragment.
		LandingScreenTemp.IS_BACK_FROM_LEVEL2 = true;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (leaderDetailsTask != null) {
			// With cancel(true), AsyncTask skips onPostExecute, so a fetch interrupted when the
			// view goes never touches the UI.
			leaderDetailsTask.cancel(true);
		}
	}

	/**
	 * Binds every view field from the inflated layout and applies the regular or bold typeface. It
	 * is called once from onCreateView, after the typefaces are loaded and before any task can
	 * touch the views.
	 */
	public void findViewById(View rootView) {

		scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);
		progressLayout = (RelativeLayout) rootView.findViewById(R.id.progressLayout);
		progressTV = (TextView)rootView.findViewById(R.id.progressTV);
		progressTV.setTypeface(type);
		voteLayout = (LinearLayout) rootView.findViewById(R.id.voteLayout);
		leaderNameTV = (TextView) rootView.findViewById(R.id.leadername);
		leaderNameTV.setTypeface(type_bold);
		leaderPartyNameTV = (TextView) rootView.findViewById(R.id.leaderpartyname);
		leaderPartyNameTV.setTypeface(type);
		leaderBirthdayTV = (TextView) rootView.findViewById(R.id.leaderbirth);
		leaderBirthdayTV.setTypeface(type);
		educationTV = (TextView) rootView.findViewById(R.id.leadereduation);
		educationTV.setTypeface(type);
		leaderCurrentInfoTV = (TextView) rootView.findViewById(R.id.leadercurrent);
		leaderCurrentInfoTV.setTypeface(type);
		aboutTV = (TextView) rootView.findViewById(R.id.aboutTV);
		aboutTV.setTypeface(type_bold);
		contentInfoTV = (TextView) rootView.findViewById(R.id.contentinfo);
		contentInfoTV.setTypeface(type);
		leaderImg = (ImageView)rootView.findViewById(R.id.leaderphoto);
		partyLogoImg = (ImageView) rootView.findViewById(R.id.partyLogo);
		linksInfoTV = (TextView) rootView.findViewById(R.id.linksInfoTV);
		linksInfoTV.setTypeface(type_bold);
		websiteLinkTV = (TextView) rootView.findViewById(R.id.websiteLinkTV);
		websiteLinkTV.setTypeface(type);
		leadersWikiTV = (TextView) rootView.findViewById(R.id.wiki);
		leadersWikiTV.setTypeface(type);
		facebookLinkTV = (TextView) rootView.findViewById(R.id.facebook);
		facebookLinkTV.setTypeface(type);
		
		upVoteFingerPrintImg = (ImageView) rootView.findViewById(R.id.upVoteFingerPrintImg);
		upVoteImg = (ImageView) rootView.findViewById(R.id.upVoteImg);
		downVoteFingerPrintImg = (ImageView) rootView.findViewById(R.id.downVoteFingerPrintImg);
		downVoteImg = (ImageView) rootView.findViewById(R.id.downVoteImg);
		upVotePerTV = (TextView) rootView.findViewById(R.id.upVotePerTV);
		upVotePerTV.setTypeface(type);
		downVotePerTV = (TextView) rootView.findViewById(R.id.downVotePerTV);
		downVotePerTV.setTypeface(type);	
	}
	
	/**
	 * Starts the vote submission task
	 * 
	 * @param isUpVote
	 */
	public void callAsyntask(String isUpVote){
		// A new task is built on each call because an AsyncTask runs only once. The second
		// parameter is sent as isUpVote and later compared with "Y" in UpdateUI, so "Y" marks an
		// up vote.
		postVoteTask = new LeaderVoteAsynctask(getActivity());
		postVoteTask.execute(URLS.LEADERS_SUBMIT_VOTE_URL, isUpVote);
	}
	

	/**
	 * Renders the current leaderDetailsObj. Both tasks call it from onPostExecute on SUCCESS: once
	 * after the details fetch, and again after a vote to redraw the percentages and icons.
	 */
	public void UpdateUI() {		
		scrollView.setVisibility(View.VISIBLE);
		leaderNameTV.setText(leaderDetailsObj.getLeaderFullName());
		// getText returns a CharSequence; adding it to a String yields plain text, so any styling
		// in the resource is dropped.
		leaderPartyNameTV.setText(getText(R.string.party) + leaderDetailsObj.getPartyFullname());
		
		// Description and vote percentages are treated as HTML, so markup sent by the server is
		// rendered rather than shown literally.
		contentInfoTV.setText(Html.fromHtml(leaderDetailsObj.getDescription()));
		upVotePerTV.setText(Html.fromHtml(leaderDetailsObj.getLeaderUpVotesPer()));
		downVotePerTV.setText(Html.fromHtml(leaderDetailsObj.getLeaderDownVotesPer()));
		// There are three display states. If userVoted is "Y" and isUpVote is "Y", the up icon is
		// selected and only the up fingerprint is shown. If userVoted is "Y" and isUpVote is
		// anything else, the down side is selected. If userVoted is not "Y", both sides are
		// unselected and both show the fingerprint.
		if (leaderDetailsObj.getUserVoted().equalsIgnoreCase("Y")) {
			if (leaderDetailsObj.getIsUpVote().equalsIgnoreCase("Y")) {
				upVoteImg.setImageResource(R.mipmap.upvote_s);
				downVoteImg.setImageResource(R.mipmap.downvote);	
				upVoteFingerPrintImg.setImageResource(R.mipmap.ic_launcher);
				downVoteFingerPrintImg.setImageDrawable(null);
			} else {
				upVoteImg.setImageResource(R.mipmap.upvote);
				downVoteImg.setImageResource(R.mipmap.downvote_s);
				downVoteFingerPrintImg.setImageResource(R.mipmap.ic_launcher);
				upVoteFingerPrintImg.setImageDrawable(null);
			}
		} else {
			upVoteImg.setImageResource(R.mipmap.upvote);
			downVoteImg.setImageResource(R.mipmap.downvote);
			downVoteFingerPrintImg.setImageResource(R.mipmap.finger_print);
			upVoteFingerPrintImg.setImageResource(R.mipmap.finger_print);
		}
		
		// partyLogo comes from the arguments, not from the server response. It is treated as
		// missing when it is null, empty, or the text "null" in any case; unlike isValueEmpty, it
		// is not trimmed first.
		if (partyLogo != null && !partyLogo.equals("") && !partyLogo.equalsIgnoreCase("null")) {
			Picasso.with(getActivity())
            .load(URLS.IMAGE_BASE_URL + partyLogo)
            .placeholder(R.mipmap.ic_empty_large)
            .error(R.mipmap.ic_empty_large)
            .into(partyLogoImg);
		} else {
			partyLogoImg.setImageResource(R.mipmap.ic_launcher);
		}
		
		// Each optional field follows the same pattern: if it is empty by isValueEmpty, the view
		// is hidden; otherwise the view is made visible again and given the label plus the value.
		// The explicit VISIBLE matters because UpdateUI runs more than once on the same views.
		if (isValueEmpty(leaderDetailsObj.getDateOfBirth())) {
			leaderBirthdayTV.setVisibility(View.GONE);
		} else {
			leaderBirthdayTV.setVisibility(View.VISIBLE);
			leaderBirthdayTV.setText(getText(R.string.dob) + leaderDetailsObj.getDateOfBirth());
		}
		if (isValueEmpty(leaderDetailsObj.getQualification())) {
			educationTV.setVisibility(View.GONE);
		} else {
			educationTV.setVisibility(View.VISIBLE);
			educationTV.setText(getText(R.string.education) + leaderDetailsObj.getQualification());
		}
		if (isValueEmpty(leaderDetailsObj.getCurrentPosition())) {
			leaderCurrentInfoTV.setVisibility(View.GONE);
		} else {
			leaderCurrentInfoTV.setVisibility(View.VISIBLE);
			leaderCurrentInfoTV.setText(getText(R.string.currentPosition) + leaderDetailsObj.getCurrentPosition());
		}
		
		if (isValueEmpty(leaderDetailsObj.getWebsite())) {
			websiteLinkTV.setVisibility(View.GONE);
		} else {
			websiteLinkTV.setVisibility(View.VISIBLE);
			websiteLinkTV.setText(leaderDetailsObj.getWebsite());
		}
		
		if (isValueEmpty(leaderDetailsObj.getWiki())) {
			leadersWikiTV.setVisibility(View.GONE);
		} else {
			leadersWikiTV.setVisibility(View.VISIBLE);
			leadersWikiTV.setText(leaderDetailsObj.getWiki());
		}
		
		if (isValueEmpty(leaderDetailsObj.getFacebookLink())) {
			facebookLinkTV.setVisibility(View.GONE);
		} else {
			facebookLinkTV.setVisibility(View.VISIBLE);
			facebookLinkTV.setText(leaderDetailsObj.getFacebookLink());
		}

		// With no image name, the default picture is set directly; otherwise Picasso shows the
		// same default while loading and on error.
		if (isValueEmpty(leaderDetailsObj.getLeaderImage())) {
			leaderImg.setImageResource(R.mipmap.default_pic);
		} else {
			Picasso.with(getActivity())
            .load(URLS.IMAGE_BASE_URL + leaderDetailsObj.getLeaderImage())
            .placeholder(R.mipmap.default_pic)
            .error(R.mipmap.default_pic)
            .into(leaderImg);
		}
	}
	
	/**
	 * Treats null, blank and the literal "null" as empty.
	 * 
	 * @param content
	 * @return
	 */
	public boolean isValueEmpty(String content) {
		// Examples: null gives true, "   " gives true, " NULL " gives true after trimming, and
		// "abc" gives false.
		if (content == null || content.trim().equals("") || content.trim().equalsIgnoreCase("null")) {
			return true;
		}
		return false;
	}


	
	/**
	 * Asynctask call for Leader Details            
	 */
	public class LeaderDetailsAsynctask extends AsyncTask<String, Void, String> {

		Context mContext;
		JSONObject jObject;
		String JsonResponse;
		/**
		 * Set on the background thread by doInBackground and read in onPostExecute. Every normal
		 * return path of doInBackground assigns it first.
		 */
		protected Constants.ServerResult result;

		public LeaderDetailsAsynctask(Context context) {
			mContext = context;
		}

		public Constants.ServerResult getResult() {
			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Both onPreExecute and the progress overlay run on the main thread before the request
			// starts, and onPostExecute hides the overlay in every outcome.
			setHasOptionsMenu(false);
			progressLayout.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... params) {
			String errorMessage = null;
			// When offline, the request is skipped entirely and a null message is returned with
			// NO_NETWORK_CONNECTION.
			if (!Utils.isConnected(mContext)) {
				result = Constants.ServerResult.NO_NETWORK_CONNECTION;

			} else {
				
				HashMap<String, String> nameValuePairs = new HashMap<String, String>();
				
				nameValuePairs.put("userName", userName);
				nameValuePairs.put("accessToken", accessToken);
				nameValuePairs.put("leaderId", leaderId);

				HTTPPostNewRequest msgPostService = new HTTPPostNewRequest(params[0], nameValuePairs);

				if (Constants.SHOW_LOG)
					Log.e(Constants.TAG, "LeaderDetailsAsynctask nameValuePairs: " + nameValuePairs.keySet());
				
				String JsonResponse;
				try {
					// A socket timeout becomes TIME_OUT_ERROR, and any other exception becomes
					// SERVER_CONNECTION_ERROR. Both return early, so leaderDetailsObj is left as
					// it was.
					JsonResponse = msgPostService.ExecPOSTRequest();
				} 
				catch (SocketTimeoutException e) {
					if (Constants.SHOW_LOG)
						Log.e(Constants.TAG, "LeaderDetailsAsynctask : timeOutException");
					result = Constants.ServerResult.TIME_OUT_ERROR;
					return errorMessage;
				}
				catch (Exception localException) {
					if (Constants.SHOW_LOG)
						Log.e(Constants.TAG, "LeaderDetailsAsynctask localException: " + localException.getMessage());
					result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
					return errorMessage;
				}

				// The previous details are discarded before parsing. If the parse then throws,
				// leaderDetailsObj stays empty and the link listeners read empty values.
				leaderDetailsObj = new LeaderDetails();
				JsonParser parser = new JsonParser(JsonResponse);
				try {
					if (Constants.SHOW_LOG)
						Log.e(Constants.TAG, "LeaderDetailsAsynctask JsonResponse: " + JsonResponse);
					parser.parserResponseHeader();
					
					jObject = new JSONObject(JsonResponse);
					// An error code of 1 from the response header is the only case treated as
					// success. Any other code becomes PHP_ERROR, carrying the server's message for
					// the dialog.
					if (parser.getErrorCode() == 1) {
						result = Constants.ServerResult.SUCCESS;
						leaderDetailsObj = parser.parseLeaderDetails();					
						errorMessage = parser.getErrorMessage();
					} else {
						if (Constants.SHOW_LOG)
							Log.e(Constants.TAG, "LeaderDetailsAsynctask: Failed");

						result = Constants.ServerResult.PHP_ERROR;
						errorMessage = parser.getErrorMessage();
					}
					

				} catch (JSONException e) {
					if (Constants.SHOW_LOG)
						Log.e(Constants.TAG, "LeaderDetailsAsynctask: Couldn't get any data from the url JSON EXCEPTION"+ e.getMessage());
					result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
				}
			}
			return errorMessage;
		}

		@Override
		protected void onPostExecute(final String errorMessage) {
			progressLayout.setVisibility(View.GONE);

			// Exactly one branch runs. Every failure shows a warning dialog and leaves the
			// previous content on screen.
			switch (getResult()) {
			case SUCCESS:
				UpdateUI();
				break;
			case NO_NETWORK_CONNECTION:
				TextView tv = Utils.warningAlertDialog(mContext,
						Constants.NO_NETWORK_CONNECTION);
				tv.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Dismissal relies on the TextView returned by Utils.warningAlertDialog
						// carrying its Dialog as the view tag; the cast fails if that tag is
						// anything else.
						Dialog dialog = (Dialog) v.getTag();
						dialog.dismiss();
					}
				});
				break;

			case TIME_OUT_ERROR:
				tv = Utils.warningAlertDialog(mContext,
						Constants.TIME_OUT_ERROR);
				tv.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Dialog dialog = (Dialog) v.getTag();
						dialog.dismiss();
					}
				});
				break;
			case SERVER_CONNECTION_ERROR:
				tv = Utils.warningAlertDialog(mContext,
						Constants.SERVER_CONNECTION_ERROR);
				tv.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Dialog dialog = (Dialog) v.getTag();
						dialog.dismiss();
					}
				});
				break;
			case PHP_ERROR:
				// The server message must match "Access Token invalid" exactly, ignoring case, to
				// trigger Utils.logout. The dialog with the message is still shown afterward.
				if (errorMessage
						.equalsIgnoreCase("Access Token invalid")) {
					Utils.logout(getActivity());
				}
				tv = Utils.warningAlertDialog(mContext, errorMessage);
				tv.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Dialog dialog = (Dialog) v.getTag();
						dialog.dismiss();
					}
				});
				break;
			}
		}
	}
	
	/**
	 * Asynctask call for Post User voted          
	 */
	public class LeaderVoteAsynctask extends AsyncTask<String, Void, String> {

		Context mContext;
		JSONObject jObject;
		String JsonResponse, isUpVoteStr;
		protected Constants.ServerResult result;

		public LeaderVoteAsynctask(Context context) {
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
			String errorMessage = null;
			if (!Utils.isConnected(mContext)) {
				result = Constants.ServerResult.NO_NETWORK_CONNECTION;

			} else {
				
				// params[1] is the vote flag passed by callAsyntask. It is kept in a field so the
				// success branch can store it on leaderDetailsObj.
				isUpVoteStr = params[1];
				HashMap<String, String> nameValuePairs = new HashMap<String, String>();
				
				nameValuePairs.put("userName", userName);
				nameValuePairs.put("accessToken", accessToken);
				nameValuePairs.put("leaderId", leaderId);
				nameValuePairs.put("isUpVote", isUpVoteStr);

				HTTPPostNewRequest msgPostService = new HTTPPostNewRequest(params[0], nameValuePairs);

				if (Constants.SHOW_LOG)
					Log.e(Constants.TAG, "LeaderVoteAsynctask nameValuePairs: " + nameValuePairs.keySet());
				
				String JsonResponse;
				try {
					JsonResponse = msgPostService.ExecPOSTRequest();
				} 
				catch (SocketTimeoutException e) {
					if (Constants.SHOW_LOG)
						Log.e(Constants.TAG, "LeaderVoteAsynctask : timeOutException");
					result = Constants.ServerResult.TIME_OUT_ERROR;
					return errorMessage;
				}
				catch (Exception localException) {
					if (Constants.SHOW_LOG)
						Log.e(Constants.TAG, "LeaderVoteAsynctask localException: " + localException.getMessage());
					result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
					return errorMessage;
				}

				JsonParser parser = new JsonParser(JsonResponse);
				try {
					if (Constants.SHOW_LOG)
						Log.e(Constants.TAG, "LeaderVoteAsynctask JsonResponse: " + JsonResponse);
					parser.parserResponseHeader();
					
					// The response is parsed a second time as a JSONObject, because the new
					// percentages are read as top-level keys rather than through the parser.
					jObject = new JSONObject(JsonResponse);
					if (parser.getErrorCode() == 1) {
						result = Constants.ServerResult.SUCCESS;
						// The updates run in order. If either getString call throws because a key
						// is missing, the assignments made before it stay applied, and the result
						// becomes SERVER_CONNECTION_ERROR.
						leaderDetailsObj.setUserVoted("Y");
						leaderDetailsObj.setIsUpVote(isUpVoteStr);
						leaderDetailsObj.setLeaderUpVotesPer(jObject.getString("upVotesPercentage"));
						leaderDetailsObj.setLeaderDownVotesPer(jObject.getString("downVotesPercentage"));
						errorMessage = parser.getErrorMessage();
					} else {
						if (Constants.SHOW_LOG)
							Log.e(Constants.TAG, "LeaderVoteAsynctask: Failed");

						result = Constants.ServerResult.PHP_ERROR;
						errorMessage = parser.getErrorMessage();
					}
					

				} catch (JSONException e) {
					if (Constants.SHOW_LOG)
						Log.e(Constants.TAG, "LeaderVoteAsynctask: Couldn't get any data from the url JSON EXCEPTION"+ e.getMessage());
					result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
				}
			}
			return errorMessage;
		}

		@Override
		protected void onPostExecute(final String errorMessage) {
			progressLayout.setVisibility(View.GONE);

			switch (getResult()) {
			case SUCCESS:
				// UpdateUI redraws the whole screen from the updated object, which shows the new
				// vote selection and percentages.
				UpdateUI();
				break;
			case NO_NETWORK_CONNECTION:
				TextView tv = Utils.warningAlertDialog(mContext,
						Constants.NO_NETWORK_CONNECTION);
				tv.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Dialog dialog = (Dialog) v.getTag();
						dialog.dismiss();
					}
				});
				break;

			case TIME_OUT_ERROR:
				tv = Utils.warningAlertDialog(mContext,
						Constants.TIME_OUT_ERROR);
				tv.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Dialog dialog = (Dialog) v.getTag();
						dialog.dismiss();
					}
				});
				break;
			case SERVER_CONNECTION_ERROR:
				tv = Utils.warningAlertDialog(mContext,
						Constants.SERVER_CONNECTION_ERROR);
				tv.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Dialog dialog = (Dialog) v.getTag();
						dialog.dismiss();
					}
				});
				break;
			case PHP_ERROR:
				// Same token check as the details task. An invalid token logs the user out even
				// though the action was a vote.
				if (errorMessage
						.equalsIgnoreCase("Access Token invalid")) {
					Utils.logout(getActivity());
				}
				tv = Utils.warningAlertDialog(mContext, errorMessage);
				tv.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Dialog dialog = (Dialog) v.getTag();
						dialog.dismiss();
					}
				});
				break;
			}
		}
	}

}
