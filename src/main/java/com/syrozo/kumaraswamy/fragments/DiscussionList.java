/*
 * Shows a paged list of discussions with pull-to-refresh, and lets a logged-in user start a
 * discussion or toggle a like on one. onCreateView sets up the RecyclerView and adapter and starts
 * GetDiscussionAsynctask for page 1. After that the scroll listener asks for the next page when
 * the last item comes into view, and the swipe listener asks for page 1 again. Both task classes
 * post the userName and accessToken read from the HDKumaraswamyPrefs preferences and turn the
 * outcome into a Constants.ServerResult. Their onPostExecute then either updates the adapter or
 * shows a warning dialog. The fields pageNo, loading, arrItems and arrAds are shared by the
 * listeners and the tasks, so a failed page request has to restore the page number and the paging
 * flag.
 */
package com.syrozo.kumaraswamy.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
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
import com.syrozo.kumaraswamy.adapter.DiscussionRecyclerAdapter;
import com.syrozo.kumaraswamy.bean.AdBean;
import com.syrozo.kumaraswamy.bean.DiscussionBean;
import com.syrozo.kumaraswamy.utils.Activity_Start;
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

public class DiscussionList extends Fragment {


    TextView noNewsTV, progressTV;
    RecyclerView newsList;
    RelativeLayout progressLayout;
    /**
     * These hold the most recently started task of each kind so onDestroyView can cancel it; each
     * new request overwrites the field.
     */
    GetDiscussionAsynctask getDiscussionTask;
    ChangeLikeStatusAsynctask changeLikeStatusTask;

    SwipeRefreshLayout swipeContainer;
    /**
     * Paging guard: while true, the scroll listener starts no request. It is set when a later page
     * is requested and kept true once a short last page arrives; onPostExecute clears it after a
     * full page or after a failed later page.
     */
    private boolean loading = false;
    /**
     * Scratch values read from mLayoutManager on each downward scroll to test whether the end of
     * the list is on screen.
     */
    int visibleItemCount;
    int pastVisiblesItems,totalItemCount;
    LinearLayoutManager mLayoutManager;
    //Adapter
    DiscussionRecyclerAdapter adapter;

    SharedPreferences sharedpreferences;

    /**
     * Read again in onResume and inside each click handler, so a login made elsewhere takes effect
     * without rebuilding the view.
     */
    boolean loggedInFlag;
    String accessToken, userName, proPic, fullName;

    /**
     * Passed to the adapter only when it is built. The fetch task has its own currentTime field,
     * which shadows this one, and it gives that value to the adapter instead.
     */
    String currentTime = "";
    /**
     * The 1-based page asked of the server. It goes up before a scroll request, is reset to 1 on
     * refresh and steps back when a later page fails. The task reads this field, not its string
     * parameter, when it parses and when it decides whether to replace the ads.
     */
    int pageNo = 1;

    //ArrayList
    ArrayList<DiscussionBean> arrItems = new ArrayList<>();
    /**
     * Ads parsed from page 1 only. Later pages leave them as they are, and they are handed to the
     * adapter with each page passed through changeData.
     */
    ArrayList<AdBean> arrAds = new ArrayList<>();

    //Font
    Typeface type, type_bold;

    public DiscussionList() {
        // Required empty public constructor
    }


    /**
     * Builds the view, reads the login state, starts the first page request and installs the
     * scroll, refresh, create and like listeners. The returned view shows an empty list until that
     * first task finishes.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.state_news, container, false);

        //Google Analytics
        Tracker app_tracker = GoogleAnalytics.getInstance(getActivity()).newTracker(Constants.ANALYTICS_ID);
        // Sends one screen-view hit each time the view is created.
        app_tracker.setScreenName(Constants.ANALYTICS_TEST + " DiscussionList");
        app_tracker.send(new HitBuilders.ScreenViewBuilder().build());

        //Font
        type = Typeface.createFromAsset(getActivity().getAssets(), "font/Lato-Regular.ttf");
        // Both fonts are loaded from assets once per view; they are applied to the text views and
        // also passed to the login dialog.
        type_bold = Typeface.createFromAsset(getActivity().getAssets(), "font/Lato-Bold.ttf");


        if (Constants.SHOW_LOG)
            Log.e(Constants.TAG, Constants.APP_PACKAGE_NAME + ".Fragments - DiscussionList");
        swipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeContainer);
        newsList = (RecyclerView) rootView.findViewById(R.id.newsList);
        progressLayout = (RelativeLayout) rootView.findViewById(R.id.progressLayout);
        progressTV = (TextView) rootView.findViewById(R.id.progressTV);
        progressTV.setTypeface(type);
        noNewsTV = (TextView) rootView.findViewById(R.id.noNewsTV);
        noNewsTV.setTypeface(type);

        // Reset each time the view is rebuilt, because a fragment instance and its fields can
        // outlive its view on the back stack.
        currentTime = "";
        sharedpreferences = getActivity().getSharedPreferences("HDKumaraswamyPrefs",
                Context.MODE_PRIVATE);
        // When nothing is stored, these fall back to the literal defaults, so every request
        // carries some userName and accessToken.
        accessToken = sharedpreferences.getString("accessToken", "GUEST9087654312");
        userName = sharedpreferences.getString("username", "GUEST");
        loggedInFlag = sharedpreferences.getBoolean("loggedIn", false);
        // A new list for each view. This is the object handed to the adapter below, and the fetch
        // task clears and refills this same object on every successful response.
        arrItems = new ArrayList<>();
        arrAds = new ArrayList<>();

        newsList.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new DiscussionRecyclerAdapter(getActivity(), arrItems,currentTime,loggedInFlag);
        // The scroll listener reads positions from mLayoutManager, so this is the instance that
        // must end up installed on the list; it replaces the one set just above.
        mLayoutManager = new LinearLayoutManager(getActivity());
        newsList.setLayoutManager(mLayoutManager);
        newsList.setAdapter(adapter);


        // A fresh view always starts at page 1 with the full-screen progress shown (showProgress
        // true, refresh false).
        pageNo = 1;
        getDiscussionTask = new GetDiscussionAsynctask(getActivity(), true, false);
        getDiscussionTask.execute(URLS.GET_DISCUSSION_LIST_URL, String.valueOf(pageNo));


        newsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // Only downward scrolls can trigger paging, so scrolling back up never requests a
                // page.
                if (dy > 0) {
                    visibleItemCount = mLayoutManager.getChildCount();
                    totalItemCount = mLayoutManager.getItemCount();
                    pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                    if (!loading) {
                        // True once the last item is on screen. For example, with 5 children
                        // visible, the first at position 15 and 20 items in all, 5 + 15 >= 20
                        // starts the next page.
                        if ( (visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            // loading is set before the task starts, so further scroll events
                            // during the request add no duplicate page. Later pages run with no
                            // progress layout (showProgress false).
                            loading = true;
                            pageNo++;
                            getDiscussionTask = new GetDiscussionAsynctask(getActivity(), false, false);
                            getDiscussionTask.execute(URLS.GET_DISCUSSION_LIST_URL, String.valueOf(pageNo));
                        }
                    }
                }
            }
        });

        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        swipeContainer.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Refresh restarts at page 1. The flags (true, true) keep the progress
                        // layout hidden in onPreExecute and make onPostExecute stop the spinner
                        // and replace the adapter items instead of appending them.
                        pageNo = 1;
                        getDiscussionTask = new GetDiscussionAsynctask(getActivity(), true, true);
                        getDiscussionTask.execute(URLS.GET_DISCUSSION_LIST_URL, String.valueOf(pageNo));
                    }
                });

        // Login state is read again at click time. Only a logged-in user reaches the submit screen
        // on the host activity; anyone else gets the login dialog.
        adapter.setOnCreateDiscussionClick(new DiscussionRecyclerAdapter.CreateDiscussionListener() {
            @Override
            public void onClick() {
                loggedInFlag = sharedpreferences.getBoolean("loggedIn", false);
                if (loggedInFlag) {
                    LandingScreenTemp temp = (LandingScreenTemp) getActivity();
                    temp.changeToSubmitDiscussion();
                } else {
                    Utils.loginAlertDialog(getActivity(), Constants.AC_NO_CLEAR, type, type_bold);
                }

            }
        });
        // likeStatus is the item's current state: Y sends the request to the unlike URL and
        // anything else goes to the like URL. The position goes along as text so the task can flip
        // that row when the server agrees.
        adapter.setOnLikeClick(new DiscussionRecyclerAdapter.LikeDiscussionListener() {
            @Override
            public void onClick(String discussionId, String likeStatus, int pos) {
                loggedInFlag = sharedpreferences.getBoolean("loggedIn", false);
                // Token and user name are refreshed here because the task reads these fragment
                // fields when it builds its request.
                accessToken = sharedpreferences.getString("accessToken", "GUEST9087654312");
                userName = sharedpreferences.getString("username", "GUEST");
                if (loggedInFlag) {
                    if(likeStatus.equalsIgnoreCase("Y")) {
                        changeLikeStatusTask = new ChangeLikeStatusAsynctask(getActivity());
                        changeLikeStatusTask.execute(URLS.DISCUSSION_UNLIKE_STATUS_URL,
                                discussionId, likeStatus, "" + pos);
                    }else{
                        changeLikeStatusTask = new ChangeLikeStatusAsynctask(getActivity());
                        changeLikeStatusTask.execute(URLS.DISCUSSION_LIKE_STATUS_URL,
                                discussionId, likeStatus, "" + pos);
                    }

                } else {
                    Utils.loginAlertDialog(getActivity(), Constants.AC_NO_CLEAR, type, type_bold);
                }

            }
        });

        return rootView;
    }

    /**
     * Reloads the stored profile on every resume and pushes it to the navigation header. It also
     * sets the title, toolbar icons and highlighted drawer item on the host activity, which must
     * be a LandingScreenTemp or the cast fails.
     */
    @Override
    public void onResume() {
        super.onResume();
        sharedpreferences = getActivity().getSharedPreferences("HDKumaraswamyPrefs",
                Context.MODE_PRIVATE);
        accessToken = sharedpreferences.getString("accessToken", "GUEST9087654312");
        userName = sharedpreferences.getString("username", "GUEST");
        loggedInFlag = sharedpreferences.getBoolean("loggedIn", false);
        proPic = sharedpreferences.getString("proPic", "");
        fullName = sharedpreferences.getString("fullName", "GUEST");

        LandingScreenTemp temp = (LandingScreenTemp) getActivity();
        temp.updateNavigationProfileLayout(fullName, proPic);

        temp.changeToolBarTitle(getString(R.string.discussion));

        temp.toolbarIconsVisibility(true,
                false,
                false,
                true,
                true);

        //Navigation drawer
        temp.setDRAWER_POSITION(R.id.nav_discussion);
        // Both static flags are cleared once consumed, so the burger icon reset and drawer unlock
        // happen only on the first resume after either flag was set.
        if(LandingScreenTemp.IS_BACK_FROM_LEVEL2 ||
                LandingScreenTemp.IS_BACK_FROM_NOTIFICATION) {
            LandingScreenTemp.IS_BACK_FROM_LEVEL2 = false;
            LandingScreenTemp.IS_BACK_FROM_NOTIFICATION = false;
            temp.changeBurgerMenu(1.0f, 0.0f);
            temp.unlockDrawer();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // cancel(true) interrupts the requests started with the view when it goes. A cancelled
        // AsyncTask skips onPostExecute, so no dialog or view update follows.
        if (getDiscussionTask != null)
            getDiscussionTask.cancel(true);
        if(changeLikeStatusTask != null)
            changeLikeStatusTask.cancel(true);

    }

    /**
     * Fetches one page of discussions; its parameters are the URL and the page number as text. The
     * constructor flags pick between the first load (progress shown), a later page (no progress,
     * page step-back on failure) and a refresh (swipe spinner, items replaced).
     */
    public class GetDiscussionAsynctask extends AsyncTask<String, Void, String> {


        JSONObject jObject;
        /**
         * This currentTime shadows the fragment field of the same name, and it is the value the
         * adapter receives.
         */
        String JsonResponse = null, currentTime = "";
        /**
         * The outcome that onPostExecute switches on. Every branch of doInBackground sets it,
         * while the returned string carries the server message or null.
         */
        protected Constants.ServerResult result;
        Context mContext;
        boolean isPullToRefresh = false;
        Boolean showProgressBar;

        GetDiscussionAsynctask(Context context, boolean showProgress, boolean refresh) {
            mContext = context;
            this.showProgressBar = showProgress;
            isPullToRefresh = refresh;

        }

        public Constants.ServerResult getResult() {
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The full-screen progress is only for the first load; during a refresh the swipe
            // spinner is already showing.
            if (showProgressBar && !isPullToRefresh)
                progressLayout.setVisibility(View.VISIBLE);

        }

        @Override
        protected String doInBackground(String... params) {
            // This local String hides the enum field of the same name, so the enum is always
            // written as this.result.
            String result = null;
            if (Utils.isConnected(mContext)) {
                HashMap<String, String> nameValuePairs = new HashMap<String, String>();

                nameValuePairs.put("userName", userName);
                nameValuePairs.put("accessToken", accessToken);
                // params[1] is the page number as text; params[0] is the endpoint.
                nameValuePairs.put("pageNo", params[1]);

                HTTPPostNewRequest msgPostService = new HTTPPostNewRequest(params[0], nameValuePairs);
                if (Constants.SHOW_LOG) {
                    // Only the keys are logged so the access token stays out of the log
                    Log.e(Constants.TAG, "GetDiscussionAsynctask nameValuePairs: " + nameValuePairs.keySet());
                }
                String JsonResponse;
                try {
                    JsonResponse = msgPostService.ExecPOSTRequest();
                } catch (SocketTimeoutException timeOutException) {
                    if (Constants.SHOW_LOG)
                        Log.e(Constants.TAG, "GetDiscussionAsynctask : timeOutException");
                    // On a timeout the returned string is still null, so onPostExecute must go by
                    // getResult() and not by its argument.
                    this.result = Constants.ServerResult.TIME_OUT_ERROR;
                    return result;
                } catch (Exception localException) {
                    if (Constants.SHOW_LOG)
                        Log.e(Constants.TAG, "GetDiscussionAsynctask localException: " + localException.getMessage());
                    this.result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                    return result;
                }
                // Cleared only after the network call succeeds. If the server reports an error or
                // the JSON fails to parse, the list stays empty.
                arrItems.clear();
                JsonParser parser = new JsonParser(JsonResponse);
                try {
                    if (Constants.SHOW_LOG)
                        Log.e(Constants.TAG, "GetDiscussionAsynctask JsonResponse: " + JsonResponse);
                    parser.parserResponseHeader();
                    jObject = new JSONObject(JsonResponse);
                    // An error code of 1 means success. Any other code becomes PHP_ERROR, with the
                    // server message passed on as the returned string.
                    if (parser.getErrorCode() == 1) {
                        this.result = Constants.ServerResult.SUCCESS;
                        arrItems.addAll(parser.parseDiscussionList(pageNo));

                        // Ads are replaced only on page 1, so later pages keep the first page's
                        // ads.
                        if (pageNo == 1) {
                            arrAds.clear();
                            arrAds.addAll(parser.getArrAdsGlobal());
                        }
                        // If currentTime is missing, this throws JSONException after this.result
                        // was set to SUCCESS, and the catch below overrides it with
                        // SERVER_CONNECTION_ERROR.
                        currentTime = jObject.getString("currentTime");
                        result = parser.getErrorMessage();
                    } else {
                        if (Constants.SHOW_LOG) Log.e(Constants.TAG, "GetDiscussionAsynctask: Failed");
                        this.result = Constants.ServerResult.PHP_ERROR;
                        result = parser.getErrorMessage();
                    }
                } catch (JSONException e) {
                    if (Constants.SHOW_LOG) Log.e(Constants.TAG, "GetDiscussionAsynctask: Couldn't get any data from the url JSON EXCEPTION " + e.getMessage());
                    this.result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                }
            } else {
                this.result = Constants.ServerResult.NO_NETWORK_CONNECTION;
            }
            return result;
        }

        @Override
        protected void onPostExecute(String sresult) {
            // Both indicators are undone first, whatever the outcome; a refresh has
            // showProgressBar true, so it hides the progress layout and stops the spinner.
            if (showProgressBar) progressLayout.setVisibility(View.GONE);
            if (isPullToRefresh) swipeContainer.setRefreshing(false);
            // A failed later page is given back, so the next scroll to the end asks again.
            if (!showProgressBar && getResult() != Constants.ServerResult.SUCCESS) {
                // For example, a scroll raised pageNo to 3 and the request timed out: pageNo
                // returns to 2, loading clears, and the next scroll to the end asks for page 3
                // again.
                pageNo--;
                loading = false;
            }

            switch (getResult()) {
                case SUCCESS:
                    // On page 1, a list of exactly one item is treated as empty. The no-discussion
                    // text is shown and the adapter's loading row is turned off.
                    if(arrItems.size() == 1 && pageNo ==1){
                        noNewsTV.setVisibility(View.VISIBLE);
                        noNewsTV.setText(getString(R.string.noDiscussion));
                        adapter.refreshListItems(arrItems,currentTime);
                        adapter.changeLoadingStatus(false);
                    }else {
                        noNewsTV.setVisibility(View.GONE);
                        // A refresh replaces the adapter items. A first load or a later page goes
                        // through changeData, which also receives the ads.
                        if(isPullToRefresh){
                            adapter.refreshListItems(arrItems,currentTime);
                        }else
                            adapter.changeData(arrItems,currentTime,arrAds);

                        // Fewer items than PAGECOUNT marks the last page: the loading row is
                        // turned off and loading stays true, so the scroll listener asks for no
                        // more pages. A full page clears loading so the next page can be
                        // requested.
                        if (arrItems.size() < Constants.PAGECOUNT) {
                            adapter.changeLoadingStatus(false);
                            adapter.notifyDataSetChanged();
                            loading = true;
                        }else
                            loading = false;

                    }
                    break;
                // Each error case shows a warning dialog from Utils. The returned TextView carries
                // its Dialog in its tag, which the click handler uses to dismiss it.
                case NO_NETWORK_CONNECTION:
                    TextView tvDialogNoNetwork = Utils.warningAlertDialog(mContext,
                            Constants.NO_NETWORK_CONNECTION);
                    tvDialogNoNetwork.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Dialog dialog = (Dialog) v.getTag();
                            dialog.dismiss();

                        }
                    });

                    break;
                case SERVER_CONNECTION_ERROR:
                    TextView tvDialog = Utils.warningAlertDialog(mContext,
                            Constants.SERVER_CONNECTION_ERROR);
                    tvDialog.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Dialog dialog = (Dialog) v.getTag();
                            dialog.dismiss();

                        }
                    });
                    break;
                case PHP_ERROR:
                    // An invalid-token message, matched ignoring case, logs the user out at once,
                    // before the message dialog appears.
                    if (sresult.equalsIgnoreCase("Access Token invalid")) {
                        Utils.logout(getActivity());
                    }
                    TextView tvDialog2 = Utils.warningAlertDialog(mContext,
                            sresult);
                    tvDialog2.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Dialog dialog = (Dialog) v.getTag();
                            dialog.dismiss();

                        }
                    });
                    break;
                case TIME_OUT_ERROR:
                    TextView tvDialog4 = Utils.warningAlertDialog(mContext,
                            Constants.TIME_OUT_ERROR);
                    tvDialog4.setOnClickListener(new View.OnClickListener() {

                        @Override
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
     * Sends a like or unlike for one discussion. Its parameters are the URL, the discussion id,
     * the current like status and the adapter position as text, and on success it flips the row at
     * that position.
     */
    public class ChangeLikeStatusAsynctask extends AsyncTask<String, Void, String> {


        JSONObject jObject;
        String JsonResponse = null;

        protected Constants.ServerResult result;
        Context mContext;
        /**
         * Copied from the parameters in doInBackground and read in onPostExecute. With no network
         * they keep their defaults, but that case never reads them.
         */
        String likeStatus = "";
        int pos =0;

        public Constants.ServerResult getResult() {
            return result;
        }

        ChangeLikeStatusAsynctask(Context context) {
            mContext = context;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();


        }

        @Override
        protected String doInBackground(String... params) {

            String result = null;
            if (Utils.isConnected(getActivity())) {
                likeStatus = params[2];
                // The position arrives as text and is parsed back here; the click handler builds
                // it from an int, so the parse gets a valid number.
                pos = Integer.parseInt(params[3]);
                HashMap<String, String> nameValuePairs = new HashMap<String, String>();

                nameValuePairs.put("userName", userName);
                nameValuePairs.put("accessToken", accessToken);
                nameValuePairs.put("discussionId", params[1]);
                // status carries the item's state before the click, not the state being asked for.
                nameValuePairs.put("status", likeStatus);

                HTTPPostNewRequest msgPostService = new HTTPPostNewRequest(params[0], nameValuePairs);
                if (Constants.SHOW_LOG) {
                    // Only the keys are logged so the access token stays out of the log
                    Log.e(Constants.TAG, "ChangeLikeStatusAsynctask nameValuePairs: " + nameValuePairs.keySet());
                }
                String JsonResponse;
                try {
                    JsonResponse = msgPostService.ExecPOSTRequest();
                } catch (SocketTimeoutException timeOutException) {
                    if (Constants.SHOW_LOG)
                        Log.e(Constants.TAG, "ChangeLikeStatusAsynctask : timeOutException");
                    this.result = Constants.ServerResult.TIME_OUT_ERROR;
                    return result;
                } catch (Exception localException) {
                    if (Constants.SHOW_LOG)
                        Log.e(Constants.TAG, "ChangeLikeStatusAsynctask localException: " + localException.getMessage());
                    this.result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                    return result;
                }

                // Only the header's error code and message decide the outcome here; nothing else
                // from the body is read into the list.
                JsonParser parser = new JsonParser(JsonResponse);
                try {
                    if (Constants.SHOW_LOG)
                        Log.e(Constants.TAG, "ChangeLikeStatusAsynctask JsonResponse: " + JsonResponse);
                    parser.parserResponseHeader();
                    jObject = new JSONObject(JsonResponse);
                    if (parser.getErrorCode() == 1) {
                        this.result = Constants.ServerResult.SUCCESS;
                        result = parser.getErrorMessage();
                    } else {
                        if (Constants.SHOW_LOG) Log.e(Constants.TAG, "ChangeLikeStatusAsynctask: Failed");
                        this.result = Constants.ServerResult.PHP_ERROR;
                        result = parser.getErrorMessage();
                    }
                } catch (JSONException e) {
                    if (Constants.SHOW_LOG) Log.e(Constants.TAG, "ChangeLikeStatusAsynctask: Couldn't get any data from the url JSON EXCEPTION" + e.getMessage());
                    this.result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                }
            } else {
                this.result = Constants.ServerResult.NO_NETWORK_CONNECTION;
            }
            return result;
        }


        @Override
        protected void onPostExecute(final String sresult) {


            switch (getResult()) {
                case SUCCESS:
                    // The flip follows the status that was sent: a Y item becomes N and anything
                    // else becomes Y. The row is addressed by the position recorded at click time.
                    if(likeStatus.equalsIgnoreCase("Y")){
                        adapter.changeLikeStatus(pos,"N");
                    }else {
                        adapter.changeLikeStatus(pos,"Y");
                    }
                    break;
                case NO_NETWORK_CONNECTION:
                    TextView tvDialogNoNetwork = Utils.warningAlertDialog(mContext,
                            Constants.NO_NETWORK_CONNECTION);
                    tvDialogNoNetwork.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Dialog dialog = (Dialog) v.getTag();
                            dialog.dismiss();

                        }
                    });

                    break;
                case SERVER_CONNECTION_ERROR:
                    TextView tvDialog = Utils.warningAlertDialog(mContext,
                            Constants.SERVER_CONNECTION_ERROR);
                    tvDialog.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Dialog dialog = (Dialog) v.getTag();
                            dialog.dismiss();

                        }
                    });
                    break;
                // Unlike the list task, logout here waits until the dialog closes. The dismiss
                // listener logs out and opens the login screen only for an invalid-token message,
                // matched ignoring case.
                case PHP_ERROR:
                    TextView tvDialog2 = Utils.warningAlertDialog(mContext,
                            sresult);
                    // The Dialog is taken from the TextView's tag so the dismiss listener can be
                    // attached before the click handler below closes it.
                    Dialog dialog = (Dialog) tvDialog2.getTag();

                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (sresult.equalsIgnoreCase("Access Token invalid")) {
                                Utils.logout(getActivity());
                                Activity_Start.login(getActivity(), 1);
                            }

                        }
                    });

                    tvDialog2.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Dialog dialog = (Dialog) v.getTag();
                            dialog.dismiss();

                        }
                    });
                    break;

                case TIME_OUT_ERROR:
                    TextView tvDialog4 = Utils.warningAlertDialog(mContext,
                            Constants.TIME_OUT_ERROR);
                    tvDialog4.setOnClickListener(new View.OnClickListener() {

                        @Override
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
