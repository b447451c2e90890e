/*
 * Shows one discussion thread as a paged list of replies and lets a signed-in user post a reply or
 * toggle a like on it. onCreateView reads the discussion id from the fragment arguments and the
 * user's credentials from shared preferences, then starts GetDiscussionDetailsAsynctask for page
 * 1; scrolling to the last row starts the same task for the next page. Replies and likes go
 * through InsertReviewAsynctask and ChangeLikeStatusAsynctask, each of which posts form fields on
 * a background thread, records a ServerResult, and acts on it in onPostExecute. All three tasks
 * are inner classes that read and write the fragment's fields (credentials, pageNo, loading,
 * arrItems, adapter), so those fields are the state they share.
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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.syrozo.kumaraswamy.DiscussionDetailsActivity;
import com.syrozo.kumaraswamy.R;
import com.syrozo.kumaraswamy.adapter.DiscussionDetailsAdapter;
import com.syrozo.kumaraswamy.bean.DiscussionDetailsBean;
import com.syrozo.kumaraswamy.utils.Activity_Start;
import com.syrozo.kumaraswamy.utils.Constants;
import com.syrozo.kumaraswamy.utils.HTTPPostNewRequest;
import com.syrozo.kumaraswamy.utils.JsonParser;
import com.syrozo.kumaraswamy.utils.URLS;
import com.syrozo.kumaraswamy.utils.Utils;

import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscussionDetails extends Fragment {

    /**
     * Task handles are kept in fields so onDestroyView can cancel the fetch and reply tasks that
     * are still running.
     */
    InsertReviewAsynctask insertReviewAsynctask;
    GetDiscussionDetailsAsynctask getDiscussionDetailsTask;
    ChangeLikeStatusAsynctask changeLikeStatusTask;
    RecyclerView discussionList;
    RelativeLayout progressLayout;
    TextView progressTV;
    TextView noNewsTV;
    private EditText chatTextET;
    DiscussionDetailsAdapter adapter;
    Typeface type;
    Typeface type_bold;
    String discussionId;
    String userName;
    String firstName;
    String accessToken;
    String proPic;
    LinearLayoutManager mLayoutManager;
    /**
     * Scroll snapshot taken in onScrolled to decide whether the last row is on screen; the values
     * are only read inside that listener.
     */
    int visibleItemCount;
    int totalItemCount;
    int pastVisiblesItems;
    /**
     * Paging guard: true while a page request is in flight or after the last page has arrived, so
     * the scroll listener starts no further request.
     */
    private boolean loading = false;
    boolean loggedInFlag;
    SharedPreferences sharedpreferences;
    RelativeLayout sendMsgLayout;
    /**
     * Server time string handed to the adapter with each change; InsertReviewAsynctask overwrites
     * it with the reply's timestamp.
     */
    String currentTime = "";
    /**
     * One-based page counter, raised before each next-page request and lowered again if that
     * request fails.
     */
    int pageNo = 1;
    /**
     * Reply total shown by the adapter, seeded from the first item of page 1 and raised by one for
     * each reply posted here.
     */
    int discussionReplyCount=0;
    /**
     * The same list object is given to the adapter; GetDiscussionDetailsAsynctask clears it and
     * refills it with just the page it fetched, so it holds one page at a time rather than the
     * whole thread.
     */
    ArrayList<DiscussionDetailsBean> arrItems = new ArrayList<DiscussionDetailsBean>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.discussion_details, container, false);

        // The fragment must be created with arguments carrying "discussionId"; without any
        // arguments getArguments() returns null and this line throws.
        discussionId = this.getArguments().getString("discussionId");
        // One analytics screen-view hit is sent each time the view is created.
        Tracker t = GoogleAnalytics.getInstance(getActivity()).newTracker(Constants.ANALYTICS_ID);
        t.setScreenName(Constants.ANALYTICS_TEST + " DiscussionDetails");
        t.send(new HitBuilders.ScreenViewBuilder().build());
        type = Typeface.createFromAsset(getActivity().getAssets(), "font/Lato-Regular.ttf");
        type_bold = Typeface.createFromAsset(getActivity().getAssets(), "font/Lato-Bold.ttf");
        if (Constants.SHOW_LOG)
            Log.e(Constants.TAG, Constants.APP_PACKAGE_NAME + ".Fragments - DiscussionDetails");
        discussionList = (RecyclerView) rootView.findViewById(R.id.recyclerView);

        progressLayout = (RelativeLayout) rootView.findViewById(R.id.progressLayout);
        progressTV = (TextView) rootView.findViewById(R.id.progressTV);
        progressTV.setTypeface(type);
        noNewsTV = (TextView) rootView.findViewById(R.id.noNewsTV);
        noNewsTV.setTypeface(type);
        chatTextET = (EditText) rootView.findViewById(R.id.chatTextET);
        chatTextET.setTypeface(type);
        sendMsgLayout = (RelativeLayout) rootView.findViewById(R.id.sendMsgLayout);
        currentTime = "";
        // When nothing has been stored yet, the guest defaults below are used and loggedIn reads
        // as false, so posting and liking ask for a login instead.
        sharedpreferences = getActivity().getSharedPreferences("HDKumaraswamyPrefs", Context.MODE_PRIVATE);
        accessToken = sharedpreferences.getString("accessToken", "GUEST9087654312");
        userName = sharedpreferences.getString("username", "GUEST");
        proPic = sharedpreferences.getString("proPic", "");
        firstName = sharedpreferences.getString("fullName", "GUEST");
        loggedInFlag = sharedpreferences.getBoolean("loggedIn", false);

        // The fragment instance can outlive its view, so the list is emptied before a new adapter
        // is built over it.
        arrItems.clear();
        // This manager is replaced a few lines below; only mLayoutManager, the one the scroll
        // listener queries, stays attached.
        discussionList.setLayoutManager(new LinearLayoutManager(getActivity()));


        // The adapter starts with an empty time string; the real server time arrives with the
        // first page.
        adapter = new DiscussionDetailsAdapter(getActivity(), arrItems, currentTime);
        mLayoutManager = new LinearLayoutManager(getActivity());
        discussionList.setLayoutManager(mLayoutManager);
        discussionList.setAdapter(adapter);

        // Each fresh view restarts at page 1 and shows the progress overlay for that first request
        // only (the true argument).
        pageNo = 1;
        getDiscussionDetailsTask = new GetDiscussionDetailsAsynctask(getActivity(), true);
        // Task parameters are, in order, the URL, the page number as text, and the discussion id.
        getDiscussionDetailsTask.execute(URLS.GET_DISCUSSION_DETAILS_URL, String.valueOf(pageNo), discussionId);
        discussionList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls are checked, so scrolling back up never triggers a page
                // load.
                if (dy > 0) //check for scroll down
                {
                    visibleItemCount = mLayoutManager.getChildCount();
                    totalItemCount = mLayoutManager.getItemCount();
                    pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();
                    if (!loading) {
                        // The last row is visible when first-visible position plus visible rows
                        // reaches the total; for example 10 rows on screen starting at position 15
                        // of 25 gives 25 >= 25 and loads the next page.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {

                            // Set before the request starts so the many onScrolled calls that
                            // follow do not start a second request for the same page.
                            loading = true;
                            // The page number is raised now; GetDiscussionDetailsAsynctask gives
                            // it back if this later page fails.
                            pageNo = pageNo + 1;
                            getDiscussionDetailsTask = new GetDiscussionDetailsAsynctask(getActivity(), false);
                            getDiscussionDetailsTask.execute(URLS.GET_DISCUSSION_DETAILS_URL, String.valueOf(pageNo), discussionId);
                        }
                    }
                }
            }
        });

        // Enter on key-down sends the message; any other key or action falls through with flag
        // false so the text field handles it normally.
        chatTextET.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean flag = false;
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {

                    // Credentials are re-read on every send because the user may have logged in
                    // through the login dialog after this view was created.
                    loggedInFlag = sharedpreferences.getBoolean("loggedIn", false);
                    accessToken = sharedpreferences.getString("accessToken", "GUEST9087654312");
                    userName = sharedpreferences.getString("username", "GUEST");
                    proPic = sharedpreferences.getString("proPic", "");
                    firstName = sharedpreferences.getString("fullName", "GUEST");
                    if (loggedInFlag) {
                        // When logged in the Enter event is consumed, so no newline is added to
                        // the field; when not logged in flag stays false and the event passes on.
                        flag = sendChatMessage();
                    } else {
                        Utils.loginAlertDialog(getActivity(), Constants.AC_NO_CLEAR, type, type_bold);
                    }
                }
                return flag;
            }
        });
        // The send button follows the same path as Enter: refresh credentials, then send or ask
        // for a login.
        sendMsgLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                loggedInFlag = sharedpreferences.getBoolean("loggedIn", false);
                accessToken = sharedpreferences.getString("accessToken", "GUEST9087654312");
                userName = sharedpreferences.getString("username", "GUEST");
                proPic = sharedpreferences.getString("proPic", "");
                firstName = sharedpreferences.getString("fullName", "GUEST");
                if (loggedInFlag) {
                    sendChatMessage();
                } else {
                    Utils.loginAlertDialog(getActivity(), Constants.AC_NO_CLEAR, type, type_bold);
                }
            }
        });


        // likeStatus is the row's current state: "Y" picks the unlike URL, anything else the like
        // URL; the row position travels as text and is parsed back inside the task.
        adapter.setOnLikeClick(new DiscussionDetailsAdapter.LikeDiscussionListener() {
            @Override
            public void onClick(String discussionId, String likeStatus, int pos) {
                loggedInFlag = sharedpreferences.getBoolean("loggedIn", false);
                accessToken = sharedpreferences.getString("accessToken", "GUEST9087654312");
                userName = sharedpreferences.getString("username", "GUEST");
                proPic = sharedpreferences.getString("proPic", "");
                firstName = sharedpreferences.getString("fullName", "GUEST");
                if (loggedInFlag) {
                    if (likeStatus.equalsIgnoreCase("Y")) {
                        changeLikeStatusTask = new ChangeLikeStatusAsynctask(getActivity());
                        changeLikeStatusTask.execute(URLS.DISCUSSION_UNLIKE_STATUS_URL, discussionId, likeStatus, pos + "");
                    } else {
                        changeLikeStatusTask = new ChangeLikeStatusAsynctask(getActivity());
                        changeLikeStatusTask.execute(URLS.DISCUSSION_LIKE_STATUS_URL, discussionId, likeStatus, pos + "");
                    }
                } else {
                    Utils.loginAlertDialog(getActivity(), Constants.AC_NO_CLEAR, type, type_bold);
                }
            }
        });
        // Tapping reply on a row forces the soft keyboard open for the chat field.
        adapter.setOnReplyClick(new DiscussionDetailsAdapter.ReplyDiscussionListener() {
            @Override
            public void onClick() {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInputFromWindow(chatTextET.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The host must be DiscussionDetailsActivity; any other host activity makes this cast
        // throw.
        DiscussionDetailsActivity activityObj = (DiscussionDetailsActivity) getActivity();
        activityObj.changeToolBarTitle(getString(R.string.details));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling keeps onPostExecute from running once the fragment's view is gone. The like
        // task is not cancelled here.
        if (getDiscussionDetailsTask != null)
            getDiscussionDetailsTask.cancel(true);
        if (insertReviewAsynctask != null)
            insertReviewAsynctask.cancel(true);
    }

    /**
     * Trims the typed text and starts InsertReviewAsynctask only when something is left; blank or
     * all-space input sends nothing, yet true is returned in both cases.
     */
    private boolean sendChatMessage() {
        String reviewText = chatTextET.getText().toString().trim();
        if (reviewText.length() != 0) {
            insertReviewAsynctask = new InsertReviewAsynctask(getActivity());
            insertReviewAsynctask.execute(URLS.SUBMIT_REPLY_URL, discussionId, reviewText);
            return true;
        }
        return true;
    }

    /**
     * Posts one reply to the discussion; parameters are the URL, the discussion id and the reply
     * text. Each path through doInBackground sets result before returning because onPostExecute
     * switches on it.
     */
    public class InsertReviewAsynctask extends AsyncTask<String, Void, String> {
        protected Constants.ServerResult result;
        Context mContext;
        String JsonResponse = null;
        JSONObject jObject;
        /**
         * Kept so onPostExecute can build the new row from the exact text that was sent.
         */
        String reply = "";

        InsertReviewAsynctask(Context context) {
            mContext = context;
        }

        public Constants.ServerResult getResult() {
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Without a network connection nothing is sent and onPostExecute shows the no-network
            // warning.
            if (!Utils.isConnected(mContext)) {
                result = Constants.ServerResult.NO_NETWORK_CONNECTION;
                return null;
            } else {
                reply = params[2];
                // A local timestamp on a 12-hour clock with an AM/PM marker is written to the
                // fragment field first; on success it is replaced by the server's time, so the
                // local value only remains after a failed post.
                Date curDate = new Date();
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a");
                currentTime = format.format(curDate);
                HashMap<String, String> nameValuePairs = new HashMap<String, String>();
                nameValuePairs.put("userName", userName);
                nameValuePairs.put("accessToken", accessToken);
                nameValuePairs.put("discussionId", params[1]);
                nameValuePairs.put("reply", reply);
                // params[0] is the target URL; the other fields identify the user, the discussion
                // and the reply.
                HTTPPostNewRequest msgPostService = new HTTPPostNewRequest(params[0], nameValuePairs);
                if (Constants.SHOW_LOG) {
                    // the access token is left out of the log
                    HashMap<String, String> loggedPairs = new HashMap<String, String>(nameValuePairs);
                    loggedPairs.remove("accessToken");
                    Log.e(Constants.TAG, "InsertReviewAsynctask nameValuePairs: " + loggedPairs);
                }
                try {
                    JsonResponse = msgPostService.ExecPOSTRequest();
                } catch (SocketTimeoutException e) {
                    if (Constants.SHOW_LOG)
                        Log.e(Constants.TAG, "InsertReviewAsynctask : timeOutException");
                    result = Constants.ServerResult.TIME_OUT_ERROR;
                    return null;
                } catch (Exception ex) {
                    if (Constants.SHOW_LOG)
                        Log.e(Constants.TAG, "InsertReviewAsynctask localException: " + ex.getMessage());
                    result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                    return null;
                }
                // The parser reads the response header; error code 1 means the server accepted the
                // request, and any other code returns the server's message for display.
                JsonParser parser = new JsonParser(JsonResponse);
                try {
                    if (Constants.SHOW_LOG)
                        Log.e(Constants.TAG, "InsertReviewAsynctask JsonResponse: " + JsonResponse);
                    parser.parserResponseHeader();
                    jObject = new JSONObject(JsonResponse);
                    if (parser.getErrorCode() == 1) {
                        result = Constants.ServerResult.SUCCESS;
                        // If the success response has no "curTime" key, getString throws
                        // JSONException and the post is reported as a connection error even though
                        // the server accepted it.
                        currentTime = jObject.getString("curTime");
                        return parser.getErrorMessage();
                    } else {
                        if (Constants.SHOW_LOG)
                            Log.e(Constants.TAG, "InsertReview: Failed");
                        result = Constants.ServerResult.PHP_ERROR;
                        return parser.getErrorMessage();
                    }
                } catch (JSONException e) {
                    if (Constants.SHOW_LOG)
                        Log.e(Constants.TAG, "InsertReview: Couldn't get any data from the url JSON EXCEPTION" + e.getMessage());
                    result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                }
            }
            // Reached only after a JSONException, with result already set to
            // SERVER_CONNECTION_ERROR.
            return null;
        }

        @Override
        protected void onPostExecute(final String sresult) {
            switch (getResult()) {
                case SUCCESS:
                    // On success the field is cleared and the keyboard hidden before the new row
                    // is added.
                    chatTextET.setText("");
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                    // The new row is built locally from the text sent and the fragment's cached
                    // name and picture, so the thread is not fetched again.
                    DiscussionDetailsBean temp = new DiscussionDetailsBean();
                    temp.setReply(reply);
                    temp.setReplyDate(currentTime);
                    temp.setOtherUserFirstName(firstName);
                    temp.setOtherUserProPic(proPic);
                    // Scrolls to position 1, not to the end of the list.
                    discussionList.scrollToPosition(1);
                    // The local reply total is raised and passed with the row so the adapter can
                    // show the new count.
                    discussionReplyCount = discussionReplyCount + 1;
                    adapter.refreshListItems(temp, currentTime, discussionReplyCount);
                    break;
                case NO_NETWORK_CONNECTION:
                    // The warning helper returns a TextView whose tag holds its Dialog, which is
                    // how each click handler below finds the dialog to dismiss.
                    TextView tv = Utils.warningAlertDialog(mContext, Constants.NO_NETWORK_CONNECTION);
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Dialog dialog = (Dialog) v.getTag();
                            dialog.dismiss();
                        }
                    });
                    break;
                case PHP_ERROR:
                    // A server message equal to "Access Token invalid" (any case) logs the user
                    // out before the warning is shown.
                    if (sresult.equalsIgnoreCase("Access Token invalid")) {
                        Utils.logout(getActivity());
                    }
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
            }
        }
    }

    /**
     * Fetches one page of replies; parameters are the URL, the page number and the discussion id,
     * and showProgressBar is true only for the first page loaded by onCreateView.
     */
    public class GetDiscussionDetailsAsynctask extends AsyncTask<String, Void, String> {
        protected Constants.ServerResult result;
        Context mContext;
        String JsonResponse = null;
        JSONObject jObject;
        /**
         * This field hides the fragment's currentTime, so the time fetched here reaches only the
         * adapter and leaves the fragment field unchanged.
         */
        String currentTime = "";
        Boolean showProgressBar;
        GetDiscussionDetailsAsynctask(Context context, boolean val) {
            mContext = context;
            showProgressBar = val;
        }

        public Constants.ServerResult getResult() {
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The full-screen progress overlay is shown only for the first page; later pages load
            // without it.
            if(showProgressBar)
            progressLayout.setVisibility((View.VISIBLE));

        }

        @Override
        protected String doInBackground(String... params) {
            if (!Utils.isConnected(mContext)) {
                result = Constants.ServerResult.NO_NETWORK_CONNECTION;
                return null;
            } else {
                // The page number sent is the string passed in params[1], not a fresh read of
                // pageNo.
                HashMap<String, String> nameValuePairs = new HashMap<String, String>();
                nameValuePairs.put("userName", userName);
                nameValuePairs.put("accessToken", accessToken);
                nameValuePairs.put("pageNo", params[1]);
                nameValuePairs.put("discussionId", params[2]);
                HTTPPostNewRequest msgPostService = new HTTPPostNewRequest(params[0], nameValuePairs);
                if (Constants.SHOW_LOG) {
                    // the access token is left out of the log
                    HashMap<String, String> loggedPairs = new HashMap<String, String>(nameValuePairs);
                    loggedPairs.remove("accessToken");
                    Log.e(Constants.TAG, "GetDiscussionDetailsAsynctask nameValuePairs: " + loggedPairs);
                }
                try {
                    JsonResponse = msgPostService.ExecPOSTRequest();
                } catch (SocketTimeoutException e) {
                    if (Constants.SHOW_LOG)
                        Log.e(Constants.TAG, "GetDiscussionDetailsAsynctask : timeOutException");
                    result = Constants.ServerResult.TIME_OUT_ERROR;
                    return null;
                } catch (Exception ex) {
                    if (Constants.SHOW_LOG)
                        Log.e(Constants.TAG, "GetDiscussionDetailsAsynctask localException: " + ex.getMessage());
                    result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                    return null;
                }

                // The shared list is emptied before parsing, even if parsing then fails, so after
                // this point it never holds more than this one page.
                arrItems.clear();
                JsonParser parser = new JsonParser(JsonResponse);
                try {
                    if (Constants.SHOW_LOG)
                        Log.e(Constants.TAG, "GetDiscussionDetailsAsynctask JsonResponse: " + JsonResponse);
                    parser.parserResponseHeader();
                    jObject = new JSONObject(JsonResponse);
                    if (parser.getErrorCode() == 1) {
                        result = Constants.ServerResult.SUCCESS;
                        // The parser is given the fragment's current pageNo, read here on the
                        // background thread.
                        arrItems.addAll(parser.parseDiscussionDetails(pageNo));
                        // The time key here is "currentTime", unlike "curTime" in the reply-post
                        // response; a missing key throws and the page counts as a connection
                        // error.
                        currentTime = jObject.getString("currentTime");
                        return parser.getErrorMessage();
                    } else {
                        if (Constants.SHOW_LOG)
                            Log.e(Constants.TAG, "GetDiscussionDetailsAsynctask: Failed");
                        result = Constants.ServerResult.PHP_ERROR;
                        return parser.getErrorMessage();
                    }
                } catch (JSONException e) {
                    if (Constants.SHOW_LOG)
                        Log.e(Constants.TAG, "GetDiscussionDetailsAsynctask: Couldn't get any data from the url JSON EXCEPTION " + e.getMessage());
                    result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(final String sresult) {
            // Hides the overlay only if this task showed it.
            if(showProgressBar)
            progressLayout.setVisibility((View.GONE));
            // A failed later page is given back, so the next scroll to the end asks again.
            if (!showProgressBar && getResult() != Constants.ServerResult.SUCCESS) {
                // For example, if page 3 fails, pageNo drops back to 2 and loading clears, so the
                // next scroll to the end requests page 3 again; a failed first page keeps pageNo
                // at 1 and loading false.
                pageNo--;
                loading = false;
            }

            switch (getResult()) {
                case SUCCESS:
                    // Only an empty first page shows the empty message; an empty later page goes
                    // to the else branch and ends paging there.
                    if (arrItems.size() == 0 && pageNo == 1) {
                        noNewsTV.setVisibility(View.VISIBLE);
                        discussionList.setVisibility(View.GONE);
                    } else {

                        noNewsTV.setVisibility(View.GONE);
                        discussionList.setVisibility(View.VISIBLE);
                        if (pageNo == 1) {
                            // The first page sets the reply total from its first item; the list
                            // cannot be empty here because an empty page 1 took the branch above.
                            discussionReplyCount=arrItems.get(0).getReplyCount();
                        }
                        // The adapter receives this page plus the page number, time and reply
                        // total.
                        adapter.changeData(arrItems, currentTime, discussionReplyCount, pageNo);
                        // A page shorter than Constants.PAGECOUNT is treated as the last: loading
                        // stays true so the scroll listener stops asking, while a full page clears
                        // loading so the next scroll to the end fetches the following page.
                        if (arrItems.size() < Constants.PAGECOUNT) {
                            adapter.changeLoadingStatus(false);
                            adapter.notifyDataSetChanged();
                            loading=true;
                        } else
                            loading = false;
                    }


                    break;
                case NO_NETWORK_CONNECTION:
                    TextView tv = Utils.warningAlertDialog(mContext, Constants.NO_NETWORK_CONNECTION);
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Dialog dialog = (Dialog) v.getTag();
                            dialog.dismiss();
                        }
                    });
                    break;
                case PHP_ERROR:
                    // As with posting, an invalid-token message logs the user out before the
                    // warning dialog appears.
                    if (sresult.equalsIgnoreCase("Access Token invalid")) {
                        Utils.logout(getActivity());
                    }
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
            }
        }
    }

    /**
     * Sends a like or unlike for one discussion row; parameters are the URL, the discussion id,
     * the row's current status and the row position as text.
     */
    public class ChangeLikeStatusAsynctask extends AsyncTask<String, Void, String> {
        protected Constants.ServerResult result;
        Context mContext;
        String JsonResponse = null;
        JSONObject jObject;
        String likeStatus = "";
        /**
         * Row position in the adapter, parsed from the text parameter so onPostExecute knows which
         * row to flip.
         */
        int pos = 0;

        ChangeLikeStatusAsynctask(Context context) {
            mContext = context;
        }

        public Constants.ServerResult getResult() {
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();


        }

        @Override
        protected String doInBackground(String... params) {
            // Connectivity is checked against the current activity rather than the stored context.
            if (!Utils.isConnected(getActivity())) {
                result = Constants.ServerResult.NO_NETWORK_CONNECTION;
                return null;
            } else {
                likeStatus = params[2];
                // The position was built as an int plus "" in the like listener, so it always
                // parses back as a number.
                pos = Integer.parseInt(params[3]);
                HashMap<String, String> nameValuePairs = new HashMap<String, String>();
                nameValuePairs.put("userName", userName);
                nameValuePairs.put("accessToken", accessToken);
                nameValuePairs.put("discussionId", params[1]);
                // The row's current status is sent unchanged; the like or unlike choice is made by
                // the URL chosen in the like listener.
                nameValuePairs.put("status", likeStatus);
                HTTPPostNewRequest msgPostService = new HTTPPostNewRequest(params[0], nameValuePairs);
                if (Constants.SHOW_LOG) {
                    // the access token is left out of the log
                    HashMap<String, String> loggedPairs = new HashMap<String, String>(nameValuePairs);
                    loggedPairs.remove("accessToken");
                    Log.e(Constants.TAG, "ChangeLikeStatusAsynctask nameValuePairs: " + loggedPairs);
                }
                try {
                    JsonResponse = msgPostService.ExecPOSTRequest();
                } catch (SocketTimeoutException e) {
                    if (Constants.SHOW_LOG)
                        Log.e(Constants.TAG, "ChangeLikeStatusAsynctask : timeOutException");
                    result = Constants.ServerResult.TIME_OUT_ERROR;
                    return null;
                } catch (Exception ex) {
                    if (Constants.SHOW_LOG)
                        Log.e(Constants.TAG, "ChangeLikeStatusAsynctask localException: " + ex.getMessage());
                    result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                    return null;
                }
                JsonParser parser = new JsonParser(JsonResponse);
                try {
                    if (Constants.SHOW_LOG)
                        Log.e(Constants.TAG, "ChangeLikeStatusAsynctask JsonResponse: " + JsonResponse);
                    parser.parserResponseHeader();
                    jObject = new JSONObject(JsonResponse);
                    if (parser.getErrorCode() == 1) {
                        result = Constants.ServerResult.SUCCESS;
                        return parser.getErrorMessage();
                    } else {
                        if (Constants.SHOW_LOG)
                            Log.e(Constants.TAG, "ChangeLikeStatusAsynctask: Failed");
                        result = Constants.ServerResult.PHP_ERROR;
                        return parser.getErrorMessage();
                    }
                } catch (JSONException e) {
                    if (Constants.SHOW_LOG)
                        Log.e(Constants.TAG, "ChangeLikeStatusAsynctask: Couldn't get any data from the url JSON EXCEPTION" + e.getMessage());
                    result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(final String sresult) {
            switch (getResult()) {
                case SUCCESS:
                    // On success the adapter flips the row at pos: "Y" becomes "N", and any other
                    // status becomes "Y".
                    if (likeStatus.equalsIgnoreCase("Y")) {
                        adapter.changeLikeStatus(pos, "N");
                    } else {
                        adapter.changeLikeStatus(pos, "Y");
                    }
                    break;
                case NO_NETWORK_CONNECTION:
                    TextView tv = Utils.warningAlertDialog(mContext, Constants.NO_NETWORK_CONNECTION);
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Dialog dialog = (Dialog) v.getTag();
                            dialog.dismiss();
                        }
                    });
                    break;

                case PHP_ERROR:
                    tv = Utils.warningAlertDialog(mContext, sresult);
                    // The dialog is taken from the TextView's tag so a dismiss listener can be
                    // attached to it.
                    final Dialog dialog1 = (Dialog) tv.getTag();
                    dialog1.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Unlike the other two tasks, an invalid-token message is acted on
                            // only when the warning is dismissed: the user is logged out and the
                            // login screen is opened.
                            if (sresult.equalsIgnoreCase("Access Token invalid")) {
                                Utils.logout(getActivity());
                                Activity_Start.login(getActivity(), 1);
                            }

                        }
                    });
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Dialog dialog = (Dialog) v.getTag();
                            dialog.dismiss();
                        }
                    });

                    break;
                // Timeout and connection errors only show a warning; the row keeps its old like
                // status, so the user can simply tap again.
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
            }
        }
    }
}
