/*
 * Shows a two-column grid of leaders fetched from the server when the view is created.
 * onCreateView reads the stored user name and access token, wires the grid to an adapter over
 * mLeaderList, and starts GetLeaderListAsyntask. The task posts those credentials, refills
 * mLeaderList on the background thread, and records a status that onPostExecute uses to either
 * refresh the adapter or show a warning dialog. onDestroyView cancels the task, so a result is
 * delivered only while the view exists.
 */
package com.syrozo.kumaraswamy.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.syrozo.kumaraswamy.LandingScreenTemp;
import com.syrozo.kumaraswamy.R;
import com.syrozo.kumaraswamy.adapter.LeadersGridRecyclerAdapter;
import com.syrozo.kumaraswamy.bean.LeaderBean;
import com.syrozo.kumaraswamy.utils.Constants;
import com.syrozo.kumaraswamy.utils.HTTPPostNewRequest;
import com.syrozo.kumaraswamy.utils.JsonParser;
import com.syrozo.kumaraswamy.utils.URLS;
import com.syrozo.kumaraswamy.utils.Utils;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Leaders extends Fragment {

	RecyclerView mLeadersGrid;
	LeadersGridRecyclerAdapter adapter;
	/**
	 * Shared list: handed to the adapter at creation, cleared and refilled in doInBackground, then
	 * passed to adapter.changeData on the UI thread.
	 */
	ArrayList<LeaderBean> mLeaderList = new ArrayList<LeaderBean>();
	RelativeLayout progressLayout;
	SharedPreferences sharedpreferences;
	String userName, accessToken;
	/**
	 * Kept as a field so onDestroyView can cancel the request started in onCreateView.
	 */
	GetLeaderListAsyntask leadertask;
	TextView progressTV,noNewsTV;
	Typeface type;
	Typeface type_bold;
	GridLayoutManager mLayoutManager;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_landingscreenleaders,
				container, false);

		/**
		 * Google Analytics
		 */
		Tracker t = GoogleAnalytics.getInstance(getActivity())
				.newTracker(Constants.ANALYTICS_ID);
		t.setScreenName(Constants.ANALYTICS_TEST + " Leaders");
		t.send(new HitBuilders.ScreenViewBuilder().build());
		if(Constants.SHOW_LOG) Log.e(Constants.TAG, "com.syrozo.kumaraswamy.fragments - Leaders");

		type = Typeface.createFromAsset(getActivity().getAssets(),"font/Lato-Regular.ttf");
		type_bold = Typeface.createFromAsset(getActivity().getAssets(),"font/Lato-Bold.ttf");

		progressLayout = (RelativeLayout) v.findViewById(R.id.progressLayout);
		progressTV = (TextView) v.findViewById(R.id.progressTV);
		mLeadersGrid = (RecyclerView) v.findViewById(R.id.leadersgrid);
		adapter = new LeadersGridRecyclerAdapter(getActivity(), mLeaderList);

		// Credentials are read once per view creation; when nothing is stored the given defaults
		// are sent instead.
		sharedpreferences = getActivity().getSharedPreferences("HDKumaraswamyPrefs", Context.MODE_PRIVATE);
		accessToken = sharedpreferences.getString("accessToken","GUEST9087654312");
		userName = sharedpreferences.getString("username","GUEST");

		// two-column grid layout manager
		mLayoutManager = new GridLayoutManager(getActivity(), 2);
		mLeadersGrid.setLayoutManager(mLayoutManager);
		// Spacing of 2 gives each item 1 on the left and 1 on the right, so neighbouring columns
		// end up 2 apart.
		mLeadersGrid.addItemDecoration(new SpacesItemDecoration(2));
		mLeadersGrid.setAdapter(adapter);

		leadertask = new GetLeaderListAsyntask(getActivity());
		// The URL becomes params[0] in doInBackground.
		leadertask.execute(URLS.GET_LEADER_LIST_URL);

		return v;
	}

	/**
	 * Spaces grid items evenly: half the gap on each side, a full gap below every item, and a full
	 * gap above only the first row.
	 */
	public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
		private int space;

		public SpacesItemDecoration(int space) {
			this.space = space;
		}

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
								   RecyclerView.State state) {
			outRect.left = space / 2;
			outRect.right = space / 2;
			outRect.bottom = space;

			// Add top margin only for the first two items to avoid double space between items
			if (parent.getChildPosition(view) == 0 || parent.getChildPosition(view) == 1) {
				outRect.top = space;
			}
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// Assumes the host activity is LandingScreenTemp; any other host fails this cast.
		LandingScreenTemp landingscreen = (LandingScreenTemp)getActivity();
		landingscreen.changeToolBarTitle(getString(R.string.ic_menu_our_leaders));
		landingscreen.toolbarIconsVisibility(true, false, false, true, true);
		landingscreen.setDRAWER_POSITION(R.id.nav_leaders);
		// These static flags are cleared once read, so the burger icon and drawer are restored
		// only on the first resume after returning.
		if(LandingScreenTemp.IS_BACK_FROM_LEVEL2 || LandingScreenTemp.IS_BACK_FROM_NOTIFICATION) {
			LandingScreenTemp.IS_BACK_FROM_LEVEL2 = false;
			LandingScreenTemp.IS_BACK_FROM_NOTIFICATION = false;
			landingscreen.changeBurgerMenu(1.0f, 0.0f);
			landingscreen.unlockDrawer();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		if (leadertask != null) {
			// The task goes with the view: a cancelled task never reaches onPostExecute. A new
			// task is started when onCreateView runs again.
			leadertask.cancel(true);
		}
	}

	/**
	 * Gives two results: the status enum stored in the result field, and the server's message
	 * string returned to onPostExecute.
	 */
	public class GetLeaderListAsyntask extends AsyncTask<String, Void, String> {
		JSONObject jObject;
		protected Constants.ServerResult result;
		Context mContext;

		public Constants.ServerResult getResult(){
			return result;
		}

		public GetLeaderListAsyntask(Context context){
			this.mContext = context;
		}

		protected void onPreExecute() {
			super.onPreExecute();
			// Shown before the request starts; onPostExecute hides it whatever the outcome.
			progressLayout.setVisibility(View.VISIBLE);
		}


		@Override
		protected String doInBackground(String... params) {
			// This local shadows the status field; "this.result" is the enum and plain "result" is
			// the message, which stays null on every path except a parsed server response.
			String result = null;
			if (!Utils.isConnected(mContext)) {
				this.result = Constants.ServerResult.NO_NETWORK_CONNECTION;
			} else {
				HashMap<String, String> nameValuePairs = new HashMap<>();
				nameValuePairs.put("userName",userName);
				nameValuePairs.put("accessToken",accessToken);

				HTTPPostNewRequest msgPostService = new HTTPPostNewRequest(params[0], nameValuePairs);
				// Only the parameter names are logged, not the user name or token values.
				if(Constants.SHOW_LOG) Log.e(Constants.TAG, "GetLeaderListAsyntask nameValuePairs: "+ nameValuePairs.keySet());

				String JsonResponse;
				try {
					JsonResponse = msgPostService.ExecPOSTRequest();
				} catch (SocketTimeoutException e) {
					if(Constants.SHOW_LOG) Log.e(Constants.TAG, "GetLeaderListAsyntask : timeOutException");
					this.result = Constants.ServerResult.TIME_OUT_ERROR;// return the Error
					return result;
				} catch (Exception localException) {
					if(Constants.SHOW_LOG) Log.e(Constants.TAG, "GetLeaderListAsyntask localException: " + localException.getMessage());
					this.result = Constants.ServerResult.SERVER_CONNECTION_ERROR;// return the Error
					return result;
				}


				// Cleared only after the POST succeeds, so a network or timeout failure leaves the
				// earlier list untouched.
				mLeaderList.clear();

				JsonParser parser = new JsonParser(JsonResponse);

				try {
					if(Constants.SHOW_LOG) Log.e(Constants.TAG, "GetLeaderListAsyntask JsonResponse: "+ JsonResponse);

					parser.parserResponseHeader();
					jObject = new JSONObject(JsonResponse);

					// An error code of 1 is treated as success; any other code is reported as
					// PHP_ERROR with the server's message.
					if (parser.getErrorCode() == 1) {

						this.result = Constants.ServerResult.SUCCESS;
						mLeaderList.addAll(parser.parseLeaders());
						result = parser.getErrorMessage();

					} else {
						if(Constants.SHOW_LOG) Log.e(Constants.TAG, "GetLeaderListAsyntask: Failed");
						this.result = Constants.ServerResult.PHP_ERROR;

						result = parser.getErrorMessage();
					}

				} catch (JSONException e) {
					if(Constants.SHOW_LOG) Log.e(Constants.TAG,	"GetLeaderListAsyntask: Couldn't get any data from the url JSON EXCEPTION" +e.getMessage());
					// Because the list was already cleared, a response that cannot be parsed
					// leaves it empty.
					this.result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			progressLayout.setVisibility(View.GONE);

			// Branches on the status field; the message argument is used only in the PHP_ERROR
			// case.
			switch(getResult()){
				case SUCCESS:
					if(mLeaderList.size() == 0) {
					}
					adapter.changeData(mLeaderList);
					break;

				case TIME_OUT_ERROR:
					// Each warning case follows the same pattern: Utils.warningAlertDialog returns
					// a TextView whose tag holds its Dialog, and clicking the TextView dismisses
					// that Dialog.
					final TextView timeOutTV = Utils.warningAlertDialog(mContext, Constants.TIME_OUT_ERROR);
					timeOutTV.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Dialog dialog = (Dialog) timeOutTV.getTag();
							dialog.dismiss();
						}
					});

					break;

				case NO_NETWORK_CONNECTION:
					final TextView noNetworkTV = Utils.warningAlertDialog(mContext, Constants.NO_NETWORK_CONNECTION);
					noNetworkTV.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Dialog dialog = (Dialog) noNetworkTV.getTag();
							dialog.dismiss();
						}
					});
					break;

				case SERVER_CONNECTION_ERROR:
					final TextView ServerCOnnectionErrorTV = Utils.warningAlertDialog(mContext, Constants.SERVER_CONNECTION_ERROR);
					ServerCOnnectionErrorTV.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Dialog dialog = (Dialog) ServerCOnnectionErrorTV.getTag();
							dialog.dismiss();
						}
					});
					break;

				case PHP_ERROR:
					// A matching message, compared without regard to case, logs the user out, and
					// the message is then still shown in a dialog.
					if(result.equalsIgnoreCase("Access Token invalid")) {
						Utils.logout(getActivity());
					}
					final TextView phpErrorTV = Utils.warningAlertDialog(mContext, result);
					phpErrorTV.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Dialog dialog = (Dialog) phpErrorTV.getTag();
							dialog.dismiss();
						}
					});
					break;

				default:
					break;
			}
		}
	}
}
