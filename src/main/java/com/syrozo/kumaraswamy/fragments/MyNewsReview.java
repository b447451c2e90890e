/*
 * Shows the reviews of one news item and lets a logged-in user post new ones, using background
 * tasks to load, post, edit and delete reviews. Every task posts a form holding the stored user
 * name and access token, reads a response header in which error code 1 means success, and maps
 * each failure to a ServerResult that its onPostExecute turns into a warning dialog. The tasks and
 * sendChatMessage all work on the arrReviews list that the adapter draws, and they change it only
 * on the UI thread. A new review first goes in at the head as a pending row with a spinner; the
 * load task keeps such rows, and the insert task later completes or removes its own row. In every
 * task, a server message of "Access Token invalid" logs the user out.
 */
package com.syrozo.kumaraswamy.fragments;

import android.app.Dialog;
import android.content.Context;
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
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.syrozo.kumaraswamy.MyNewsDetails;
import com.syrozo.kumaraswamy.R;
import com.syrozo.kumaraswamy.fragments.newsDetails.NewsReviewRecyclerAdapter;
import com.syrozo.kumaraswamy.fragments.newsDetails.ReviewsBean;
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
 * Holds credentials read from preferences, the views, the shared review list and the last task
 * started of each kind. The two static fields belong to the class, not to an instance, so every
 * instance of this fragment sees the same values.
 */
public class MyNewsReview extends Fragment {

    /**
     * Set to true only by a successful delete, in DeleteCommentAsynctask.onPostExecute; being
     * static, the value outlives this fragment instance.
     */
    public static boolean isCommented = false;
    /**
     * The list size right after a successful delete, with pending rows counted; for example, five
     * rows and one delete leave 4.
     */
    public static int noOfComments = 0;
    String accessToken;
    SharedPreferences sharedpreferences;
    RecyclerView commentList;
    int commentedPosition = -1;
    NewsReviewRecyclerAdapter adapter;
    /**
     * The one list the adapter was built over. It is only ever changed in place and then passed to
     * changeData, so the adapter and the fragment always hold the same list object. Pending rows
     * sit at its head.
     */
    ArrayList<ReviewsBean> arrReviews = new ArrayList<ReviewsBean>();
    /**
     * Apart from newsId, these come from preferences in onCreateView and again in onResume. The
     * tasks read userName and accessToken when they build their request, so a value re-read in
     * onResume applies to requests built after it.
     */
    String userId, userName, firstName, proPic, newsId, newsRatingId;
    GetReviewsAsynctask getNewsReviewAsynctask;
    InsertReviewAsynctask insertReviewAsynctask;
    DeleteCommentAsynctask deleteCommentAsynctask;
    EditCommentAsynctask editCommentAsynctask;
    RelativeLayout progressLayout, noCommentLayout;
    Boolean loggedInFlag;
    TextView progressTV, noItemTV;
    Typeface type, type_bold;
    RelativeLayout sendMsgLayout;
    private EditText chatTextET;
    private long mLastClickTime = 0;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.review_fragment, container, false);
        // The fragment must be created with an arguments Bundle holding "newsId"; without one,
        // getArguments() returns null and this line throws. The id is sent with every load and
        // post.
        newsId = getArguments().getString("newsId");
        //google analytics..
        Tracker t = GoogleAnalytics.getInstance(getActivity()).newTracker(Constants.ANALYTICS_ID);
        t.setScreenName(Constants.ANALYTICS_TEST+" NewsReview");
        t.send(new HitBuilders.ScreenViewBuilder().build());
        if(Constants.SHOW_LOG) Log.e(Constants.TAG, "com.civic.civicnews.Fragments.News - NewsReview");
        setHasOptionsMenu(false);
        commentList = (RecyclerView) rootView.findViewById(R.id.reviewList);
        progressLayout = (RelativeLayout)rootView.findViewById(R.id.progressLayout);
        progressTV = (TextView)rootView.findViewById(R.id.progressTV);
        noItemTV = (TextView)rootView.findViewById(R.id.noItemTV);
        noCommentLayout = (RelativeLayout)rootView.findViewById(R.id.noCommentLayout);
        chatTextET = (EditText) rootView.findViewById(R.id.chatTextET);
        sendMsgLayout = (RelativeLayout) rootView.findViewById(R.id.sendMsgLayout);

        // Credentials come from the app's private preferences, with guest defaults when a key is
        // absent. The login state is a separate "loggedIn" flag, and that flag alone decides
        // whether a review may be sent.
        sharedpreferences = getActivity().getSharedPreferences("HDKumaraswamyPrefs", Context.MODE_PRIVATE);
        accessToken = sharedpreferences.getString("accessToken", "GUEST9087654312");
        userName = sharedpreferences.getString("username", "GUEST");
        proPic = sharedpreferences.getString("proPic", "");
        firstName = sharedpreferences.getString("fullName", "GUEST");
        userId = sharedpreferences.getString("userId", "");
        loggedInFlag = sharedpreferences.getBoolean("loggedIn", false);
        // The two fonts style the progress and empty-state texts, and they are also handed to the
        // login dialog.
        type = Typeface.createFromAsset(getActivity().getAssets(), "font/Lato-Regular.ttf");
        type_bold = Typeface.createFromAsset(getActivity().getAssets(), "font/Lato-Bold.ttf");
        progressTV.setTypeface(type);
        noItemTV.setTypeface(type);
        // Of the two setHasOptionsMenu calls, this later one is the one that counts; it lets
        // onOptionsItemSelected receive the home item.
        setHasOptionsMenu(true);
        commentList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter gets userId as it stands now; when onResume later reassigns the field, the
        // value already passed to the adapter stays the same.
        adapter = new NewsReviewRecyclerAdapter(getActivity(), arrReviews, userId);
        commentList.setAdapter(adapter);
        // The list stays hidden until the load task's onPostExecute shows it; meanwhile its
        // onPreExecute shows the progress layout.
        commentList.setVisibility(View.GONE);

        getNewsReviewAsynctask = new GetReviewsAsynctask(getActivity());
        // Loading starts as soon as the view exists. The URL is its only parameter, and
        // doInBackground reads newsId from the fragment field.
        getNewsReviewAsynctask.execute(URLS.GET_NEWS_REVIEWS_URL);

        chatTextET.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of Enter is handled. When logged in, sendChatMessage returns
                // true even for blank text, so Enter is consumed and never becomes a new line in
                // the box. When logged out, the login dialog is shown and the event is not
                // consumed.
                boolean handled = false;
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        // The login state is read again at each press, so a login finished
                        // elsewhere takes effect at the next press without waiting for onResume.
                        loggedInFlag = sharedpreferences.getBoolean("loggedIn", false);
                        if(loggedInFlag) handled = sendChatMessage();
                        else Utils.loginAlertDialog(getActivity(), Constants.AC_NO_CLEAR, type, type_bold);
                    }
                }
                return handled;
            }
        });
        sendMsgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The send button makes the same login check as Enter; the result of
                // sendChatMessage is not used here.
                loggedInFlag = sharedpreferences.getBoolean("loggedIn", false);
                if(loggedInFlag) sendChatMessage();
                else Utils.loginAlertDialog(getActivity(), Constants.AC_NO_CLEAR, type, type_bold);
            }
        });

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home hides the keyboard, then passes the toolbar press to the host. The cast
                // needs the hosting activity to be MyNewsDetails, or it throws a
                // ClassCastException. The item still goes on to super, whose result is returned.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(chatTextET.getWindowToken(), 0);
                MyNewsDetails newsDetailsObj = (MyNewsDetails) getActivity();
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
        // Re-reads the stored credentials each time the fragment resumes, so a login or logout
        // done on another screen applies to requests built later. A task that has already built
        // its request keeps the values it read.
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
        // Tasks started from this view are cancelled when the view goes. cancel(true) stops
        // onPostExecute from running for these tasks, so none of them touches the views after
        // that. Each field holds only the last task started of its kind.
        if(getNewsReviewAsynctask != null) getNewsReviewAsynctask.cancel(true);
        if(insertReviewAsynctask != null) insertReviewAsynctask.cancel(true);
        if(editCommentAsynctask != null) editCommentAsynctask.cancel(true);
        if(deleteCommentAsynctask != null) deleteCommentAsynctask.cancel(true);
    }

    private boolean sendChatMessage() {
        // The text is trimmed, so input of only spaces counts as empty and nothing is sent; the
        // method still returns true.
        String reviewText = chatTextET.getText().toString().trim();
        if(reviewText.length() != 0) {
            // For non-empty text, the box is cleared and the keyboard hidden before the pending
            // row is shown.
            chatTextET.setText("");
            hideKeyboard();
            // show the review at the top right away; the server result fills in its id and date
            ReviewsBean temp = new ReviewsBean();
            temp.setReview(reviewText);
            // The pending row carries the fragment's newsRatingId until the insert task writes the
            // server's id into it on success.
            temp.setReviewId(newsRatingId);
            temp.setReviewDate("Just Now");
            temp.setFirstName(firstName);
            temp.setProfilePic(proPic);
            // This flag marks the row as pending. GetReviewsAsynctask keeps flagged rows when it
            // replaces the list, and InsertReviewAsynctask clears the flag when the reply arrives,
            // whatever the outcome.
            temp.setShowProgress(true);
            temp.setTargetUserId(userId);
            // Index 0 puts the newest review above older pending ones and above loaded reviews;
            // sending "a" and then "b" gives [b, a, loaded rows].
            arrReviews.add(0, temp);
            // The list now holds at least this row, so the empty-state layout is hidden and the
            // list is shown.
            noCommentLayout.setVisibility(View.GONE);
            commentList.setVisibility(View.VISIBLE);
            adapter.changeData(arrReviews);
            chatTextET.setText("");
            insertReviewAsynctask = new InsertReviewAsynctask(getActivity());
            // The bean itself goes to the task, because its onPostExecute finds the row again with
            // indexOf after later sends have pushed it down. The parameters are the URL, newsId
            // and the trimmed text.
            insertReviewAsynctask.review = temp;
            insertReviewAsynctask.execute(URLS.SUBMIT_NEWS_REVIEW_URL, newsId, reviewText);
        }
        return true;
    }

    /** The row of the review with this id, or arrReviews.size() when no row holds it. */
    int reviewPosition(String reviewId) {
        // Scans from the head and stops at the first match. With ids [a, b, c], "b" gives 1 and
        // "z" gives 3, which callers test with pos < size before touching the list. The argument
        // must be non-null because equals is called on it; a row whose id is null never matches.
        int pos = 0;
        while (pos < arrReviews.size() && !reviewId.equals(arrReviews.get(pos).getReviewId())) pos++;
        return pos;
    }

    public void hideKeyboard() {
        // The keyboard is hidden only when some view of the activity holds focus, since that
        // view's window token is needed; with no focus, nothing happens.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if(getActivity().getCurrentFocus() != null)
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
    }



    /**
     * Deletes one review on the server and, only when the server confirms, removes its row and
     * updates the two static fields.
     */
    public class DeleteCommentAsynctask extends AsyncTask<String, Void, String> {
        Context mContext;
        JSONObject jObject;
        String JsonResponse = null;
        /**
         * Set on every path through doInBackground that returns normally, and read in
         * onPostExecute. AsyncTask makes values written in doInBackground visible to onPostExecute
         * on the UI thread.
         */
        protected Constants.ServerResult result;
        int pos = 0;
        String newsRatingId;

        DeleteCommentAsynctask(Context context) {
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
            // With no network, no request is made; the result is NO_NETWORK_CONNECTION and null is
            // returned at the end.
            if(!Utils.isConnected(mContext)) {
                result = Constants.ServerResult.NO_NETWORK_CONNECTION;
            } else {
                // params are the URL, the newsRatingId and the row position as a decimal string. A
                // non-numeric position throws NumberFormatException here. When the response
                // arrives the row is found again by its newsRatingId, since reviews sent meanwhile
                // move it down.
                pos = Integer.parseInt(params[2]);
                newsRatingId = params[1];
                HashMap<String, String> nameValuePairs = new HashMap<String, String>();
                nameValuePairs.put("userName", userName);
                nameValuePairs.put("accessToken", accessToken);
                nameValuePairs.put("newsRatingId", params[1]);

                HTTPPostNewRequest msgPostService = new HTTPPostNewRequest(params[0], nameValuePairs);

                // Logging works on a copy with the token removed, so the token stays out of the
                // log while the request map still carries it.
                if (Constants.SHOW_LOG) {
                    HashMap<String, String> loggedPairs = new HashMap<String, String>(nameValuePairs);
                    loggedPairs.remove("accessToken");
                    Log.e(Constants.TAG, "DeleteCommentAsynctask nameValuePairs: " + loggedPairs);
                }

                String JsonResponse;
                // SocketTimeoutException is caught before the general Exception because it is a
                // subclass; in the reverse order this would not compile. Both failures return null
                // with their own result.
                try {
                    JsonResponse = msgPostService.ExecPOSTRequest();
                } catch (SocketTimeoutException e) {
                    if (Constants.SHOW_LOG) Log.e(Constants.TAG, "DeleteCommentAsynctask : timeOutException");
                    result = Constants.ServerResult.TIME_OUT_ERROR;
                    return null;
                } catch (Exception localException) {
                    if (Constants.SHOW_LOG)
                        Log.e(Constants.TAG, "DeleteCommentAsynctask:  localException " + localException.getMessage());
                    result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                    return null;
                }
                JsonParser parser = new JsonParser(JsonResponse);
                try {
                    if (Constants.SHOW_LOG)
                        Log.e(Constants.TAG, "DeleteCommentAsynctask JsonResponse: " + JsonResponse);

                    // new JSONObject throws JSONException when the body is not a JSON object. That
                    // is reported as SERVER_CONNECTION_ERROR, not as a server refusal.
                    parser.parserResponseHeader();
                    jObject = new JSONObject(JsonResponse);

                    // Error code 1 means success; any other code is a refusal, and the server's
                    // message is returned for the dialog.
                    if (parser.getErrorCode() == 1) {
                        result = Constants.ServerResult.SUCCESS;
                        return parser.getErrorMessage();
                    } else {
                        if (Constants.SHOW_LOG) Log.e(Constants.TAG, "DeleteCommentAsynctask: Failed");
                        result = Constants.ServerResult.PHP_ERROR;
                        return parser.getErrorMessage();
                    }
                } catch (JSONException e) {
                    if (Constants.SHOW_LOG)
                        Log.e(Constants.TAG, "DeleteCommentAsynctask: Couldn't get any data from the url JSON EXCEPTION" + e.getMessage());
                    result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String sresult) {
            // On each failure a warning dialog is shown. Its close handler expects the tag of the
            // returned TextView to be the Dialog itself.
            switch (getResult()) {
                case SUCCESS:
                    // The row is removed only when the server reports success, so a failed
                    // delete keeps it on screen. It is removed here, on the UI thread.
                    pos = reviewPosition(newsRatingId);
                    if (pos < arrReviews.size()) arrReviews.remove(pos);
                    adapter.changeData(arrReviews);
                    isCommented = true;
                    noOfComments = arrReviews.size();
                    break;
                case TIME_OUT_ERROR:
                    TextView tv = Utils.warningAlertDialog(mContext, Constants.TIME_OUT_ERROR);
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            Dialog dialog = (Dialog) arg0.getTag();
                            dialog.dismiss();
                        }
                    });
                    break;
                case PHP_ERROR:
                    // The server's message is compared without regard to case. On a match the user
                    // is logged out, and the message is still shown.
                    if (sresult.equalsIgnoreCase("Access Token invalid")) {
                        Utils.logout(getActivity());
                    }
                    tv = Utils.warningAlertDialog(mContext, sresult);
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            Dialog dialog = (Dialog) arg0.getTag();
                            dialog.dismiss();
                        }
                    });
                    break;
                case SERVER_CONNECTION_ERROR:
                    tv = Utils.warningAlertDialog(mContext, Constants.SERVER_CONNECTION_ERROR);
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            Dialog dialog = (Dialog) arg0.getTag();
                            dialog.dismiss();
                        }
                    });
                    break;
                case NO_NETWORK_CONNECTION:
                    tv = Utils.warningAlertDialog(mContext, Constants.NO_NETWORK_CONNECTION);
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            Dialog dialog = (Dialog) arg0.getTag();
                            dialog.dismiss();
                        }
                    });
                    break;
                default:
                    break;
            }
            // The list is redrawn after every outcome; on success this repeats the redraw above.
            adapter.changeData(arrReviews);
        }
    }



    /**
     * Sends new text for one review and, only when the server confirms, rewrites that row in
     * place.
     */
    public class EditCommentAsynctask extends AsyncTask<String, Void, String> {
        Context mContext;
        JSONObject jObject;
        String JsonResponse = null;
        protected Constants.ServerResult result;
        int pos = 0;
        String updatedComment, newsRatingId;

        EditCommentAsynctask(Context context) {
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
            // With no network, this returns at once with NO_NETWORK_CONNECTION and sends nothing.
            if(!Utils.isConnected(mContext)) {
                result = Constants.ServerResult.NO_NETWORK_CONNECTION;
                return null;
            } else {
                // params are the URL, the new comment text, the newsRatingId and the row position
                // as a decimal string. On success the row with that newsRatingId is rewritten,
                // wherever reviews sent meanwhile have moved it.
                pos = Integer.parseInt(params[3]);
                updatedComment = params[1];
                newsRatingId = params[2];
                HashMap<String, String> nameValuePairs = new HashMap<String, String>();
                nameValuePairs.put("userName", userName);
                nameValuePairs.put("accessToken", accessToken);
                nameValuePairs.put("comment", updatedComment);
                nameValuePairs.put("newsRatingId", newsRatingId);

                // The request carries the new text under "comment" and the review's id under
                // "newsRatingId".
                HTTPPostNewRequest msgPostService = new HTTPPostNewRequest(params[0], nameValuePairs);

                if (Constants.SHOW_LOG) {
                    HashMap<String, String> loggedPairs = new HashMap<String, String>(nameValuePairs);
                    loggedPairs.remove("accessToken");
                    Log.e(Constants.TAG, "EditCommentAsynctask nameValuePairs: " + loggedPairs);
                }

                String JsonResponse;
                try {
                    JsonResponse = msgPostService.ExecPOSTRequest();
                } catch (SocketTimeoutException e) {
                    if (Constants.SHOW_LOG) Log.e(Constants.TAG, "EditCommentAsynctask : timeOutException");
                    result = Constants.ServerResult.TIME_OUT_ERROR;
                    return null;
                } catch (Exception localException) {
                    if (Constants.SHOW_LOG)
                        Log.e(Constants.TAG, "EditCommentAsynctask:  localException " + localException.getMessage());
                    result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                    return null;
                }
                JsonParser parser = new JsonParser(JsonResponse);
                try {
                    if (Constants.SHOW_LOG)
                        Log.e(Constants.TAG, "EditCommentAsynctask JsonResponse: " + JsonResponse);

                    parser.parserResponseHeader();
                    jObject = new JSONObject(JsonResponse);

                    // As in the other tasks, only error code 1 counts as success; the returned
                    // message is shown only on a refusal.
                    if (parser.getErrorCode() == 1) {
                        result = Constants.ServerResult.SUCCESS;
                        return parser.getErrorMessage();
                    } else {
                        if (Constants.SHOW_LOG) Log.e(Constants.TAG, "EditCommentAsynctask: Failed");
                        result = Constants.ServerResult.PHP_ERROR;
                        return parser.getErrorMessage();
                    }
                } catch (JSONException e) {
                    if (Constants.SHOW_LOG)
                        Log.e(Constants.TAG, "EditCommentAsynctask: Couldn't get any data from the url JSON EXCEPTION" + e.getMessage());
                    result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String sresult) {
            switch (getResult()) {
                case SUCCESS:
                    // The row is rewritten here, on the UI thread.
                    pos = reviewPosition(newsRatingId);
                    if (pos < arrReviews.size()) {
                        // The old date is kept and tagged: "2 hours ago" becomes "2 hours ago
                        // (Edited)", and each further successful edit of the same row appends the
                        // tag again. If no row holds the id, the list is left as it was.
                        String replyDate = arrReviews.get(pos).getReviewDate();
                        arrReviews.get(pos).setReview(updatedComment);
                        arrReviews.get(pos).setReviewDate(replyDate + " (Edited)");
                    }
                    adapter.changeData(arrReviews);
                    break;
                case TIME_OUT_ERROR:
                    TextView tv = Utils.warningAlertDialog(mContext, Constants.TIME_OUT_ERROR);
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            Dialog dialog = (Dialog) arg0.getTag();
                            dialog.dismiss();
                        }
                    });
                    break;
                case PHP_ERROR:
                    // A refused edit leaves the row's text unchanged; only the message dialog and,
                    // for an invalid token, a logout follow.
                    if (sresult.equalsIgnoreCase("Access Token invalid")) {
                        Utils.logout(getActivity());
                    }
                    tv = Utils.warningAlertDialog(mContext, sresult);
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            Dialog dialog = (Dialog) arg0.getTag();
                            dialog.dismiss();
                        }
                    });
                    break;
                case SERVER_CONNECTION_ERROR:
                    tv = Utils.warningAlertDialog(mContext, Constants.SERVER_CONNECTION_ERROR);
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            Dialog dialog = (Dialog) arg0.getTag();
                            dialog.dismiss();
                        }
                    });
                    break;
                case NO_NETWORK_CONNECTION:
                    tv = Utils.warningAlertDialog(mContext, Constants.NO_NETWORK_CONNECTION);
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            Dialog dialog = (Dialog) arg0.getTag();
                            dialog.dismiss();
                        }
                    });
                    break;
                default:
                    break;
            }
            adapter.changeData(arrReviews);
        }
    }



    /**
     * Posts the review typed in sendChatMessage. On success its pending entry, review, gets its
     * server id and date. On a refusal, timeout, connection or network failure the entry is
     * removed.
     */
    public class InsertReviewAsynctask extends AsyncTask<String, Void, String> {
        Context mContext;
        JSONObject jObject;
        String JsonResponse = null;
        protected Constants.ServerResult result;
        int pos = 0;
        /**
         * The pending bean that sendChatMessage added; onPostExecute finds its row by indexOf and
         * updates or removes it.
         */
        ReviewsBean review;
        /**
         * Read from a successful response in doInBackground and written into the pending row on
         * the UI thread.
         */
        String reviewDate, newsRatingId;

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
            if(!Utils.isConnected(mContext)) {
                result = Constants.ServerResult.NO_NETWORK_CONNECTION;
                return null;
            } else {
                HashMap<String, String> nameValuePairs = new HashMap<String, String>();
                nameValuePairs.put("userName", userName);
                nameValuePairs.put("accessToken", accessToken);
                // params[1] is the news id and params[2] the trimmed review text.
                nameValuePairs.put("newsId", params[1]);
                nameValuePairs.put("review", params[2]);

                HTTPPostNewRequest msgPostService = new HTTPPostNewRequest(params[0], nameValuePairs);

                if (Constants.SHOW_LOG) {
                    HashMap<String, String> loggedPairs = new HashMap<String, String>(nameValuePairs);
                    loggedPairs.remove("accessToken");
                    Log.e(Constants.TAG, "InsertReviewAsynctask nameValuePairs: " + loggedPairs);
                }

                String JsonResponse;
                try {
                    JsonResponse = msgPostService.ExecPOSTRequest();
                } catch (SocketTimeoutException e) {
                    if (Constants.SHOW_LOG) Log.e(Constants.TAG, "InsertReviewAsynctask : timeOutException");
                    result = Constants.ServerResult.TIME_OUT_ERROR;
                    return null;
                } catch (Exception localException) {
                    if (Constants.SHOW_LOG)
                        Log.e(Constants.TAG, "InsertReviewAsynctask localException: " + localException.getMessage());
                    result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                    return null;
                }
                JsonParser parser = new JsonParser(JsonResponse);
                try {
                    if (Constants.SHOW_LOG)
                        Log.e(Constants.TAG, "InsertReviewAsynctask JsonResponse: " + JsonResponse);

                    parser.parserResponseHeader();
                    jObject = new JSONObject(JsonResponse);

                    if (parser.getErrorCode() == 1) {
                        result = Constants.ServerResult.SUCCESS;
                        // Both keys are read from the top level of the response. If either is
                        // missing, getString throws JSONException and the result becomes
                        // SERVER_CONNECTION_ERROR, so the pending row is removed even though the
                        // server answered with code 1.
                        reviewDate = jObject.getString("reviewDate");
                        newsRatingId = jObject.getString("newsRatingId");
                        return parser.getErrorMessage();
                    } else {
                        if (Constants.SHOW_LOG) Log.e(Constants.TAG, "InsertReview: Failed");
                        result = Constants.ServerResult.PHP_ERROR;
                        return parser.getErrorMessage();
                    }
                } catch (JSONException e) {
                    if (Constants.SHOW_LOG)
                        Log.e(Constants.TAG, "InsertReview: Couldn't get any data from the url JSON EXCEPTION" + e.getMessage());
                    result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String sresult) {
            // The pending review is looked up here, since reviews sent after it were added above
            // it. The server's id and date are written to it on the UI thread. The spinner is
            // turned off first, whatever the outcome.
            pos = arrReviews.indexOf(review);
            arrReviews.get(pos).setShowProgress(false);
            switch (getResult()) {
                case SUCCESS:
                    // On success the row keeps its place and text; only its id and date change,
                    // and its spinner is already off.
                    arrReviews.get(pos).setReviewId(newsRatingId);
                    arrReviews.get(pos).setReviewDate(reviewDate);
                    adapter.changeData(arrReviews);
                    break;
                case TIME_OUT_ERROR:
                    // On a timeout the row is removed. If it was the only row, the empty-state
                    // layout replaces the list; otherwise the list is redrawn.
                    arrReviews.remove(pos);
                    if(arrReviews.size() == 0) {
                        noCommentLayout.setVisibility(View.VISIBLE);
                        noItemTV.setText("No Comments");
                        commentList.setVisibility(View.GONE);
                    }
                    else {
                        noCommentLayout.setVisibility(View.GONE);
                        commentList.setVisibility(View.VISIBLE);
                        adapter.changeData(arrReviews);
                    }
                    TextView tv = Utils.warningAlertDialog(mContext, Constants.TIME_OUT_ERROR);
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            Dialog dialog = (Dialog) arg0.getTag();
                            dialog.dismiss();
                        }
                    });
                    break;
                case PHP_ERROR:
                    // The server refused the review, so its pending entry goes as on the other
                    // errors.
                    arrReviews.remove(pos);
                    if(arrReviews.size() == 0) {
                        noCommentLayout.setVisibility(View.VISIBLE);
                        noItemTV.setText("No Comments");
                        commentList.setVisibility(View.GONE);
                    }
                    // The row is removed before the logout check, so it is gone even when the
                    // session ends.
                    if (sresult.equalsIgnoreCase("Access Token invalid")) {
                        Utils.logout(getActivity());
                    }
                    tv = Utils.warningAlertDialog(mContext, sresult);
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            Dialog dialog = (Dialog) arg0.getTag();
                            dialog.dismiss();
                        }
                    });
                    break;
                case SERVER_CONNECTION_ERROR:
                    // A connection or parse failure removes the row in the same way as a timeout.
                    arrReviews.remove(pos);
                    if(arrReviews.size() == 0) {
                        noCommentLayout.setVisibility(View.VISIBLE);
                        noItemTV.setText("No Comments");
                        commentList.setVisibility(View.GONE);
                    }
                    else {
                        noCommentLayout.setVisibility(View.GONE);
                        commentList.setVisibility(View.VISIBLE);
                        adapter.changeData(arrReviews);
                    }
                    tv = Utils.warningAlertDialog(mContext, Constants.SERVER_CONNECTION_ERROR);
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            Dialog dialog = (Dialog) arg0.getTag();
                            dialog.dismiss();
                        }
                    });
                    break;
                case NO_NETWORK_CONNECTION:
                    // With no network, no request was made, and the pending row is removed as on
                    // the other failures.
                    arrReviews.remove(pos);
                    if(arrReviews.size() == 0) {
                        noCommentLayout.setVisibility(View.VISIBLE);
                        noItemTV.setText("No Comments");
                        commentList.setVisibility(View.GONE);
                    }
                    else {
                        noCommentLayout.setVisibility(View.GONE);
                        commentList.setVisibility(View.VISIBLE);
                        adapter.changeData(arrReviews);
                    }
                    tv = Utils.warningAlertDialog(mContext, Constants.NO_NETWORK_CONNECTION);
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            Dialog dialog = (Dialog) arg0.getTag();
                            dialog.dismiss();
                        }
                    });
                    break;
                default:
                    break;
            }
            // Redraws after every outcome; on a refusal that leaves rows, this is the only redraw.
            adapter.changeData(arrReviews);
        }
    }



    /**
     * Loads all reviews for newsId, replacing the list only on success, on the UI thread. It
     * toggles between the progress, list and empty-state layouts.
     */
    public class GetReviewsAsynctask extends AsyncTask<String, Void, String> {
        Context mContext;
        JSONObject jObject;
        String JsonResponse = null;
        protected Constants.ServerResult result;
        /**
         * Parsed in the background and used only on success, when it is merged into arrReviews on
         * the UI thread.
         */
        ArrayList<ReviewsBean> reviews;

        GetReviewsAsynctask(Context context) {
            mContext = context;
        }
        public Constants.ServerResult getResult() {
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress layout is shown and the list hidden until onPostExecute.
            progressLayout.setVisibility(View.VISIBLE);
            commentList.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(String... params) {
            if(!Utils.isConnected(mContext)) {
                result = Constants.ServerResult.NO_NETWORK_CONNECTION;
            } else {
                HashMap<String, String> nameValuePairs = new HashMap<String, String>();
                nameValuePairs.put("userName", userName);
                nameValuePairs.put("accessToken", accessToken);
                // The news id is taken from the fragment's field; the task's parameters hold only
                // the URL.
                nameValuePairs.put("newsId", newsId);

                HTTPPostNewRequest msgPostService = new HTTPPostNewRequest(params[0], nameValuePairs);

                if (Constants.SHOW_LOG) {
                    HashMap<String, String> loggedPairs = new HashMap<String, String>(nameValuePairs);
                    loggedPairs.remove("accessToken");
                    Log.e(Constants.TAG, "GetReviewsAsynctask nameValuePairs: " + loggedPairs);
                }

                String JsonResponse;
                try {
                    JsonResponse = msgPostService.ExecPOSTRequest();
                } catch (SocketTimeoutException e) {
                    if (Constants.SHOW_LOG) Log.e(Constants.TAG, "GetReviewsAsynctask : timeOutException");
                    result = Constants.ServerResult.TIME_OUT_ERROR;
                    return null;
                } catch (Exception localException) {
                    if (Constants.SHOW_LOG)
                        Log.e(Constants.TAG, "GetReviewsAsynctask:  localException " + localException.getMessage());
                    result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                    return null;
                }
                JsonParser parser = new JsonParser(JsonResponse);
                try {
                    if (Constants.SHOW_LOG)
                        Log.e(Constants.TAG, "GetReviewsAsynctask JsonResponse: " + JsonResponse);

                    parser.parserResponseHeader();
                    jObject = new JSONObject(JsonResponse);

                    if (parser.getErrorCode() == 1) {
                        result = Constants.ServerResult.SUCCESS;
                        // The reviews are parsed only after error code 1, so a refusal never
                        // touches the list.
                        reviews = parser.parseReviews();
                        return parser.getErrorMessage();
                    } else {
                        if (Constants.SHOW_LOG) Log.e(Constants.TAG, "GetReviewsAsynctask: Failed");
                        result = Constants.ServerResult.PHP_ERROR;
                        return parser.getErrorMessage();
                    }
                } catch (JSONException e) {
                    if (Constants.SHOW_LOG)
                        Log.e(Constants.TAG, "GetReviewsAsynctask: Couldn't get any data from the url JSON EXCEPTION" + e.getMessage());
                    result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String sresult) {
            // Progress is hidden and the list shown before the switch, so on a failure the list
            // stays visible with whatever rows it had, such as pending ones, while the dialog
            // shows.
            progressLayout.setVisibility(View.GONE);
            commentList.setVisibility(View.VISIBLE);
            switch (getResult()) {
                case SUCCESS:
                    // The loaded reviews replace the list here, on the UI thread. Reviews still
                    // being sent stay at the head; their own task fills in their id and date.
                    for (int i = arrReviews.size() - 1; i >= 0; i--)
                        if (!arrReviews.get(i).getShowProgress()) arrReviews.remove(i);
                    // The backward loop above removes rows without shifting the ones it has yet to
                    // visit. With [P1, A, P2, B], where P marks pending rows, it removes B and
                    // then A and keeps [P1, P2]; the loaded reviews are then appended after them.
                    arrReviews.addAll(reviews);
                    // The list is empty only when no review is pending and the server returned
                    // none; then the empty-state text replaces the list.
                    if (arrReviews.size() == 0) {
                        noCommentLayout.setVisibility(View.VISIBLE);
                        noItemTV.setText("No Comment");
                        commentList.setVisibility(View.GONE);
                    } else {
                        noCommentLayout.setVisibility(View.GONE);
                        commentList.setVisibility(View.VISIBLE);
                        adapter.changeData(arrReviews);
                    }
                    break;
                case TIME_OUT_ERROR:
                    TextView tv = Utils.warningAlertDialog(mContext, Constants.TIME_OUT_ERROR);
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            Dialog dialog = (Dialog) arg0.getTag();
                            dialog.dismiss();
                        }
                    });
                    break;
                case PHP_ERROR:
                    // A refused load leaves the list as it was and, for an invalid token, logs the
                    // user out before the message is shown.
                    if (sresult.equalsIgnoreCase("Access Token invalid")) {
                        Utils.logout(getActivity());
                    }
                    tv = Utils.warningAlertDialog(mContext, sresult);
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            Dialog dialog = (Dialog) arg0.getTag();
                            dialog.dismiss();
                        }
                    });
                    break;
                case SERVER_CONNECTION_ERROR:
                    tv = Utils.warningAlertDialog(mContext, Constants.SERVER_CONNECTION_ERROR);
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            Dialog dialog = (Dialog) arg0.getTag();
                            dialog.dismiss();
                        }
                    });
                    break;
                case NO_NETWORK_CONNECTION:
                    tv = Utils.warningAlertDialog(mContext, Constants.NO_NETWORK_CONNECTION);
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            Dialog dialog = (Dialog) arg0.getTag();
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
