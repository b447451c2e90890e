/*
 * Shows the reviews posted for one news item as a list. onCreateView reads the news id from the
 * arguments and the stored login values, attaches a NewsReviewRecyclerAdapter to the list and
 * starts GetReviewsAsynctask. The task posts the user name, access token and news id, and parses
 * the reply into the shared arrReviews list on a background thread. onPostExecute then passes that
 * list to the adapter, or shows a no-comment message or a warning dialog. onResume refreshes the
 * stored login values.
 */
package com.syrozo.kumaraswamy.fragments.newsDetails;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.syrozo.kumaraswamy.NewsDetails;
import com.syrozo.kumaraswamy.R;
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

/**
 * The class creates a newsReview fragment.
 */

public class NewsReview extends Fragment {

    public static int noOfComments = 0;
    int commentedPosition = -1;
    public static boolean isCommented = false;
    RecyclerView commentList;
    NewsReviewRecyclerAdapter adapter;
    RelativeLayout noCommentLayout;
    RelativeLayout progressLayout;
    TextView noItemTV;
    TextView progressTV;
    SharedPreferences sharedpreferences;
    GetReviewsAsynctask getNewsReviewAsynctask;
    String accessToken;
    String userName;
    String proPic;
    String newsRatingId;
    String firstName;
    String newsId;
    String userId;
    Boolean loggedInFlag;
    private long mLastClickTime = 0;
    RelativeLayout action_report, action_share;

    Typeface type,type_bold;
    /**
     * Filled by the task's background step and then copied into the adapter by changeData. The
     * adapter keeps its own list, so changes here show on screen only after changeData runs.
     */
    ArrayList<ReviewsBean> arrReviews = new ArrayList<>();


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.review_fragment, container, false);
        Bundle bundle=getArguments();
        // The fragment must be created with an arguments bundle holding "newsId". Without
        // arguments, getArguments() returns null and this line throws.
        newsId=bundle.getString("newsId");

        // Reports one screen view to Google Analytics each time the view is built, tagged with the
        // test prefix plus " NewsReview".
        Tracker mTracker = GoogleAnalytics.getInstance(getActivity()).newTracker(Constants.ANALYTICS_ID);
        mTracker.setScreenName(Constants.ANALYTICS_TEST + " NewsReview");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        if (Constants.SHOW_LOG)
            Log.e(Constants.TAG, "com.civic.civicnews.Fragments.News - NewsReview");

        setHasOptionsMenu(false);
        commentList = (RecyclerView) rootView.findViewById(R.id.reviewList);
        progressLayout=(RelativeLayout)rootView.findViewById(R.id.progressLayout);
        progressTV=(TextView)rootView.findViewById(R.id.progressTV);
        noItemTV=(TextView)rootView.findViewById(R.id.noItemTV);
        noCommentLayout=(RelativeLayout)rootView.findViewById(R.id.noCommentLayout);
        // The report and share actions live in the host activity's toolbar, not in this layout.
        // The host must therefore provide R.id.toolbar containing both views; they are hidden
        // further down while reviews are shown.
        Toolbar mFragmentToolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
         action_report = (RelativeLayout) mFragmentToolbar.findViewById(R.id.action_report);
         action_share = (RelativeLayout) mFragmentToolbar.findViewById(R.id.action_share);

        // When no login is stored, these reads fall back to guest values. Those values are sent to
        // the server unchanged as the user name and access token.
        sharedpreferences = getActivity().getSharedPreferences("HDKumaraswamyPrefs", Context.MODE_PRIVATE);
        accessToken = sharedpreferences.getString("accessToken", "GUEST9087654312");
        userName = sharedpreferences.getString("username", "GUEST");
        proPic = sharedpreferences.getString("proPic", "");
        firstName = sharedpreferences.getString("fullName", "GUEST");
        userId = sharedpreferences.getString("userId", "");
        loggedInFlag = sharedpreferences.getBoolean("loggedIn", false);



        type = Typeface.createFromAsset(getActivity().getAssets(), "font/Lato-Regular.ttf");
        type_bold = Typeface.createFromAsset(getActivity().getAssets(), "font/Lato-Bold.ttf");
        progressTV.setTypeface(type);
        noItemTV.setTypeface(type);
        // This later call overrides the setHasOptionsMenu(false) above, so the fragment does
        // receive onOptionsItemSelected, which it needs for the home button.
        setHasOptionsMenu(true);
        action_report.setVisibility(View.GONE);
        action_share.setVisibility(View.GONE);
        commentList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter copies arrReviews, which is still empty here, so the list has no rows until
        // onPostExecute calls changeData.
        adapter = new NewsReviewRecyclerAdapter(getActivity(), arrReviews, userId);
        commentList.setAdapter(adapter);
        // The list stays hidden until the request finishes; onPreExecute hides it again when the
        // task starts.
        commentList.setVisibility(View.GONE);

        // A new request is started every time the view is created; onDestroyView cancels it.
        getNewsReviewAsynctask = new GetReviewsAsynctask(getActivity());
        getNewsReviewAsynctask.execute(URLS.GET_NEWS_REVIEWS_URL);
        return rootView;

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar's home button is forwarded to the host activity, which must be a NewsDetails
        // or the cast throws ClassCastException. The call still falls through to super.
        switch (item.getItemId()) {
            case android.R.id.home:
                NewsDetails newsDetailsObj = (NewsDetails) getActivity();
                newsDetailsObj.onToolbarPressed();
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the same values as onCreateView so that a login or logout made on another
        // screen is picked up. The task reads these fields only when doInBackground runs, so it
        // sends whatever they hold at that moment.
        sharedpreferences = getActivity().getSharedPreferences("HDKumaraswamyPrefs", Context.MODE_PRIVATE);
        accessToken = sharedpreferences.getString("accessToken", "GUEST9087654312");
        userName = sharedpreferences.getString("username", "GUEST");
        proPic = sharedpreferences.getString("proPic", "");
        firstName = sharedpreferences.getString("fullName", "GUEST");
        userId = sharedpreferences.getString("userId", "");
        loggedInFlag = sharedpreferences.getBoolean("loggedIn", false);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A cancelled AsyncTask never runs onPostExecute, so no view or dialog is touched once the
        // fragment's view is gone.
        if (getNewsReviewAsynctask != null)
            getNewsReviewAsynctask.cancel(true);
    }


    /**
     * Fetches the reviews for newsId. onPreExecute shows the progress layout, doInBackground
     * performs the POST and records the outcome in result, and onPostExecute updates the views
     * according to result. The returned string is the server's message, which onPostExecute reads
     * only in the PHP_ERROR case.
     */
    public class GetReviewsAsynctask extends AsyncTask<String, Void, String> {
        JSONObject jObject;
        Context mContext;
        String JsonResponse = null;
        /**
         * Set on every path through doInBackground shown here, then read through getResult in
         * onPostExecute to choose which views or dialog to show.
         */
        protected Constants.ServerResult result;

        GetReviewsAsynctask(Context mContext) {
            this.mContext = mContext;
        }

        public Constants.ServerResult getResult() {
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressLayout.setVisibility(View.VISIBLE);
            commentList.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(String... params) {
            // Stays null on network, timeout and JSON failures. Those cases show fixed messages,
            // so only the server-error branch, which always assigns it first, reads it.
            String s = null;

            // Without a connection no request is made, and arrReviews keeps its previous contents.
            if (!Utils.isConnected(mContext)) {
                result = Constants.ServerResult.NO_NETWORK_CONNECTION;
            } else {
                HashMap<String, String> nameValuePairs = new HashMap<String, String>();
                nameValuePairs.put("userName", userName);
                nameValuePairs.put("accessToken", accessToken);
                nameValuePairs.put("newsId", newsId);

                HTTPPostNewRequest msgPostService = new HTTPPostNewRequest(params[0], nameValuePairs);
                // Only the keys are logged so the access token never reaches the log
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "GetReviewsAsynctask nameValuePairs: " + nameValuePairs.keySet());

                String JsonResponse;
                try {
                    JsonResponse = msgPostService.ExecPOSTRequest();
                } catch (SocketTimeoutException e) {
                    if (Constants.SHOW_LOG)
                        Log.e(Constants.TAG, "GetReviewsAsynctask : timeOutException");
                    result = Constants.ServerResult.TIME_OUT_ERROR;
                    return s;
                } catch (Exception localException) {
                    if (Constants.SHOW_LOG)
                        Log.e(Constants.TAG, "GetReviewsAsynctask:  localException " + localException.getMessage());
                    result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                    return s;
                }
                // The list is cleared before parsing, so a reply that fails to parse leaves it
                // empty rather than holding earlier reviews.
                arrReviews.clear();
                JsonParser parser = new JsonParser(JsonResponse);
                try {
                    if (Constants.SHOW_LOG)
                        Log.e(Constants.TAG, "GetReviewsAsynctask JsonResponse: " + JsonResponse);
                    parser.parserResponseHeader();
                    // Building a JSONObject here throws JSONException when the reply is not a JSON
                    // object. The catch below turns that into SERVER_CONNECTION_ERROR.
                    jObject = new JSONObject(JsonResponse);
                    // Only an error code of 1 counts as success and adds the parsed reviews. Any
                    // other code becomes PHP_ERROR, with the server's message kept for the dialog.
                    if (parser.getErrorCode() == 1) {
                        result = Constants.ServerResult.SUCCESS;
                        arrReviews.addAll(parser.parseReviews());
                        s = parser.getErrorMessage();
                    } else {
                        if (Constants.SHOW_LOG)
                            Log.e(Constants.TAG, "GetReviewsAsynctask: Failed");
                        result = Constants.ServerResult.PHP_ERROR;
                        s = parser.getErrorMessage();
                    }
                } catch (JSONException e) {
                    if (Constants.SHOW_LOG)
                        Log.e(Constants.TAG, "GetReviewsAsynctask: Couldn't get any data from the url JSON EXCEPTION" + e.getMessage());
                    result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                }

            }
            return s;
        }

        @Override
        protected void onPostExecute(final String sresult) {
            // The list is made visible first for every outcome, and only the empty-success case
            // hides it again. On errors it therefore keeps showing whatever the adapter last held.
            NewsReview.this.progressLayout.setVisibility(View.GONE);
            NewsReview.this.commentList.setVisibility(View.VISIBLE);
            switch (getResult()) {
                case SUCCESS:

                    // A successful reply with no reviews shows the no-comment text instead of an
                    // empty list.
                    if (arrReviews.size() == 0) {
                        noCommentLayout.setVisibility(View.VISIBLE);
                        noItemTV.setText(getText(R.string.noComment));
                        commentList.setVisibility(View.GONE);
                    } else {
                        noCommentLayout.setVisibility(View.GONE);
                        commentList.setVisibility(View.VISIBLE);
                        adapter.changeData(arrReviews);
                    }

                    break;
                case NO_NETWORK_CONNECTION:
                    // Each error case shows a warning dialog whose clickable text view is
                    // returned. The click handler reads the dialog from that view's tag and
                    // dismisses it.
                    TextView tv = Utils.warningAlertDialog(mContext, Constants.NO_NETWORK_CONNECTION);
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Dialog dialog = (Dialog) v.getTag();
                            dialog.dismiss();
                        }
                    });
                    break;
                case SERVER_CONNECTION_ERROR:
                    tv = Utils.warningAlertDialog(mContext, Constants.SERVER_CONNECTION_ERROR);
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Dialog dialog = (Dialog) v.getTag();
                            dialog.dismiss();
                        }
                    });
                    break;
                case PHP_ERROR:
                    // A server message equal to "Access Token invalid", ignoring case, logs the
                    // user out first; the same message is then still shown in the dialog.
                    if (sresult.equalsIgnoreCase("Access Token invalid"))
                        Utils.logout(NewsReview.this.getActivity());
                    tv = Utils.warningAlertDialog(mContext, sresult);
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Dialog dialog = (Dialog) v.getTag();
                            dialog.dismiss();
                        }
                    });
                    break;
                case TIME_OUT_ERROR:
                    tv = Utils.warningAlertDialog(mContext, Constants.TIME_OUT_ERROR);
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Dialog dialog = (Dialog) v.getTag();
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
