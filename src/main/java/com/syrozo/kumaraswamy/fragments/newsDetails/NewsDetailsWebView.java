/*
 * Shows one news article in a WebView and drives the toolbar's share and report actions for it.
 * onCreateView reads the article id and heading from the fragment arguments and builds the article
 * URL from a slug of the heading. It posts a mobile flag to that URL and exposes a JavaScript
 * bridge named "cn", through which the page asks the NewsDetails activity to open related news,
 * another article or comments. The toolbar actions stay hidden until the page finishes loading.
 * Reporting needs a logged-in user from shared preferences, collects a reason in a dialog and
 * sends it with ReportNewsAsynctask, which shows the outcome as a toast or a warning dialog.
 */
package com.syrozo.kumaraswamy.fragments.newsDetails;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.syrozo.kumaraswamy.NewsDetails;
import com.syrozo.kumaraswamy.R;
import com.syrozo.kumaraswamy.utils.HTTPPostNewRequest;
import com.syrozo.kumaraswamy.utils.JsonParser;
import com.syrozo.kumaraswamy.utils.URLS;

import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.regex.Pattern;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

import static com.syrozo.kumaraswamy.utils.Constants.AC_NO_CLEAR;
import static com.syrozo.kumaraswamy.utils.Constants.ANALYTICS_ID;
import static com.syrozo.kumaraswamy.utils.Constants.ANALYTICS_TEST;
import static com.syrozo.kumaraswamy.utils.Constants.APP_PACKAGE_NAME;
import static com.syrozo.kumaraswamy.utils.Constants.SHOW_LOG;
import static com.syrozo.kumaraswamy.utils.Constants.TAG;
import static com.syrozo.kumaraswamy.utils.Constants.clickWaitingTime;
import static com.syrozo.kumaraswamy.utils.Utils.isConnected;
import static com.syrozo.kumaraswamy.utils.Utils.loginAlertDialog;
import static com.syrozo.kumaraswamy.utils.Utils.logout;
import static com.syrozo.kumaraswamy.utils.Utils.warningAlertDialog;

/**
 * The fragment reaches into the hosting activity's toolbar, so that activity's layout must contain
 * the toolbar, rightLayout, action_report and action_share ids.
 */
public class NewsDetailsWebView extends Fragment {

    /**
     * Shown only while a report request is running, from onPreExecute until onPostExecute.
     */
    RelativeLayout progressLayout;
    TextView progressTV;
    ProgressBar progressBar1;

    Typeface type, type_bold;
    TextView noPermissionTV;
    WebView xWebView;
    Toolbar mFragmentToolbar;
    boolean loggedInFlag;

    LinearLayout overflowMenuLayout;
    RelativeLayout action_report, action_share;
    /**
     * Elapsed-realtime timestamp of the last accepted share tap, used to drop taps that come
     * within clickWaitingTime of it.
     */
    private long mLastClickTime = 0;
    String newsId, newsHeading;
    /**
     * Set to true in onPageFinished and read by updateNewsDetails to decide whether share and
     * report are visible.
     */
    boolean isNewsSuccess = false;
    int selectedImgPos = 0;

    String accessToken, userName, fullName;
    SharedPreferences sharedpreferences;
    /**
     * Kept so onDestroyView can cancel a request that is still running; each submit replaces it
     * with a new task.
     */
    ReportNewsAsynctask reportNewsTask;
    /**
     * Built once in onCreateView and reused by loadPage.
     */
    String newsUrl;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The arguments must hold newsId and newsHeading; a missing heading would throw at the
        // trim call below.
        View rootView = inflater.inflate(R.layout.news_details_webview, container, false);
        newsId = getArguments().getString("newsId");
        newsHeading = getArguments().getString("newsHeading");
// send data to analytics
        Tracker t = GoogleAnalytics.getInstance(getActivity()).newTracker(ANALYTICS_ID);
        t.setScreenName(ANALYTICS_TEST + " NewsDetailsWebView");
        t.send(new HitBuilders.ScreenViewBuilder().build());
        if (SHOW_LOG)
            Log.e(TAG, APP_PACKAGE_NAME + ".fragment.newsDetails - NewsDetailsWebView");

        // The typefaces must exist before findViewById runs, because that method applies them to
        // the progress and permission texts.
        type = Typeface.createFromAsset(getActivity().getAssets(), "font/Lato-Regular.ttf");
        type_bold = Typeface.createFromAsset(getActivity().getAssets(), "font/Lato-Bold.ttf");

        mFragmentToolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);

        overflowMenuLayout = (LinearLayout) mFragmentToolbar.findViewById(R.id.rightLayout);
        action_report = (RelativeLayout) mFragmentToolbar.findViewById(R.id.action_report);
        action_share = (RelativeLayout) mFragmentToolbar.findViewById(R.id.action_share);

        findViewById(rootView);

        sharedpreferences = getActivity().getSharedPreferences("HDKumaraswamyPrefs",
                Context.MODE_PRIVATE);
        // When nobody has logged in, the keys are absent and the guest defaults fill the fields
        // the report request sends.
        accessToken = sharedpreferences.getString("accessToken",
                "GUEST9087654312");
        userName = sharedpreferences.getString("username",
                "GUEST");
        fullName = sharedpreferences.getString("fullName",
                "GUEST");
        loggedInFlag = sharedpreferences.getBoolean("loggedIn", false);

        // The overflow menu stays hidden until BrowserClass.onPageFinished shows it, so share and
        // report cannot be used before the article has loaded.
        overflowMenuLayout.setVisibility(View.GONE);
        // The slug keeps only letters, digits and hyphens. For example, "Rain hits city!" becomes
        // "Rain-hits-city!", then "Rain-hits-city", then "rain-hits-city", and the URL is the
        // prefix followed by newsId, "-" and that slug.
        Pattern specialCharPatten = Pattern.compile("[^A-Za-z0-9\\-]", Pattern.CASE_INSENSITIVE);
        String hyphenatedHeading = newsHeading.trim().replace(" ", "-");
        String headingSlug = specialCharPatten.matcher(hyphenatedHeading).replaceAll("").replace("--", "-");
        newsUrl = URLS.NEWS_URL_PREFIX + newsId + "-" + headingSlug.toLowerCase();
        if (SHOW_LOG)
            Log.e(TAG, "Url: " + newsUrl);

        // JavaScript must be on, or the page scripts could not run or call the "cn" bridge.
        xWebView.getSettings().setJavaScriptEnabled(true);
// This listener fires when user clicks on comment or similar news
// pass the news id of the selected news to detailsActivity.
        xWebView.addJavascriptInterface(new Object()
        {
            // Page script calls this as cn.relatedClick(id, heading); the heading is only logged,
            // and only the id is handed to the activity.
            @JavascriptInterface
            public void relatedClick(String newsId, String newsHeading)
            {
                if (SHOW_LOG)
                    Log.e(TAG, "relatedClick- newsId: "+newsId+"newsHeading: "+newsHeading);
                NewsDetails activityObj = (NewsDetails)getActivity();
                activityObj.changeToRelatedNewsDetails(newsId);
            }
            // Opens the given article through the activity, passing the heading along with the id.
            @JavascriptInterface
            public void karnatakaClick(String newsId, String newsHeading)
            {
                if (SHOW_LOG)
                    Log.e(TAG, "karnatakaClick- newsId: "+newsId+"newsHeading: "+newsHeading);
                NewsDetails activityObj = (NewsDetails)getActivity();
                activityObj.changeToNewsDetails(newsId, newsHeading, true);
            }
            // Takes no arguments and opens comments for this fragment's own newsId, not for an id
            // supplied by the page.
            @JavascriptInterface
            public void commentClick()
            {
                NewsDetails activityObj = (NewsDetails)getActivity();
                activityObj.changeToCommentFragment(newsId, true);
            }
        }, "cn");

        // BrowserClass must be set before loadPage so that the first load already toggles the
        // progress bar and reveals the toolbar actions.
        xWebView.setWebViewClient(new BrowserClass());
        loadPage();

        action_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The preferences are read again on each tap, so a login completed after the view
                // was created, for example through loginAlertDialog, is picked up here.
                accessToken = sharedpreferences.getString("accessToken",
                        "GUEST9087654312");
                userName = sharedpreferences.getString("username",
                        "GUEST");
                fullName = sharedpreferences.getString("fullName",
                        "GUEST");
                loggedInFlag = sharedpreferences.getBoolean("loggedIn", false);

                if (loggedInFlag) {

                    reportDialog();
                } else
                    loginAlertDialog(getActivity(), AC_NO_CLEAR, type, type_bold);
            }
        });
        action_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For example, if clickWaitingTime were 1000 ms, a tap 400 ms after the last
                // accepted one returns here and does nothing.
                if (SystemClock.elapsedRealtime() - mLastClickTime < clickWaitingTime)
                    return;
                mLastClickTime = SystemClock.elapsedRealtime();

                com.syrozo.kumaraswamy.utils.Utils.shareNews(getActivity(), newsId, newsHeading);
            }
        });

        return rootView;
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onDestroyView() {
        // Cancelling means AsyncTask skips onPostExecute, which would otherwise touch
        // progressLayout and getActivity after the view is gone.
        if (reportNewsTask != null)
            reportNewsTask.cancel(true);
        super.onDestroyView();
    }
    /**
     * Binds the fragment's own views from rootView, unlike the toolbar views, which come from the
     * activity.
     */
    public void findViewById(View rootView){
        progressLayout = (RelativeLayout) rootView.findViewById(R.id.progressLayout);
        progressTV = (TextView) rootView.findViewById(R.id.progressTV);
        progressTV.setTypeface(type);
        noPermissionTV = (TextView) rootView.findViewById(R.id.noPermissionTV);
        noPermissionTV.setTypeface(type);

        xWebView = (WebView)rootView.findViewById(R.id.xWebView);
        progressBar1 = (ProgressBar) rootView.findViewById(R.id.progressBar1);
    }
    public void loadPage(){
        String postData = "isMobileCN=Y";
        // The page is requested with a POST whose body is isMobileCN=Y; later same-host links are
        // loaded by BrowserClass with a plain GET through loadUrl.
        xWebView.postUrl(newsUrl, EncodingUtils.getBytes(postData, "BASE64"));

    }
    private class BrowserClass extends WebViewClient {
        boolean isShowProgressBar;
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Only the news site's own pages load here, beside the "cn" bridge; other links open
            // in the browser.
            if (!Uri.parse(URLS.NEWS_URL_PREFIX).getHost().equals(Uri.parse(url).getHost())) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            }
            // Returning true after loading the URL ourselves keeps the navigation inside this
            // WebView, and the progress bar is shown at once instead of waiting for onPageStarted.
            view.loadUrl(url);
            progressBar1.setVisibility(View.VISIBLE);
            return true;
        }
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            progressBar1.setVisibility(View.VISIBLE);
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            // Runs after every finished load, including same-host links followed in the WebView,
            // so the actions become visible after the first page and stay visible.
            progressBar1.setVisibility(View.GONE);
            overflowMenuLayout.setVisibility(View.VISIBLE);
            isNewsSuccess = true;
            updateNewsDetails();
        }
    }
    /**
     * Shows or hides the share and report actions together, based on isNewsSuccess.
     */
    public void updateNewsDetails(){
        if(isNewsSuccess) {
            action_share.setVisibility(View.VISIBLE);
            action_report.setVisibility(View.VISIBLE);
        }
        else{
            action_share.setVisibility(View.GONE);
            action_report.setVisibility(View.GONE);
        }
    }
    /**
     * Builds a title-less dialog from dialog_report in which the user types a reason; submit
     * starts ReportNewsAsynctask with the URL, newsId and text, in that order, because
     * doInBackground reads them as params[0], params[1] and params[2].
     */
    public void reportDialog(){
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_report);

        TextView reportInfoTV = (TextView) dialog.findViewById(R.id.reportInfoTV);
        reportInfoTV.setTypeface(type);
        final EditText reportET = (EditText) dialog.findViewById(R.id.reportET);
        reportET.setTypeface(type);

        Button submit_button = (Button) dialog.findViewById(R.id.submit_button);
        submit_button.setTypeface(type_bold);
        Button cancelButton = (Button) dialog.findViewById(R.id.cancel_button);
        cancelButton.setTypeface(type_bold);

        //Submit button functionality
        submit_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Boolean save = true;
                String reportText = reportET.getText().toString();
                // Only an empty field is rejected; the error is shown on the field and the dialog
                // stays open.
                if (reportText.length() == 0) {
                    reportET.setError(getString(R.string.valEnterReason));
                    save = false;
                }
                if (save) {
                    // The dialog is dismissed only after the task has started, so the progress
                    // overlay from onPreExecute takes over as feedback.
                    reportNewsTask = new ReportNewsAsynctask(getActivity());
                    reportNewsTask.execute(URLS.REPORT_NEWS_URL, newsId, reportText);
                    dialog.dismiss();
                }
            }
        });
        //Cancel button functionality
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    // region Report News
    public class ReportNewsAsynctask extends AsyncTask<String, Void, String> {

        String JsonResponse = null;
        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask makes the background
         * write visible to the UI thread.
         */
        protected com.syrozo.kumaraswamy.utils.Constants.ServerResult result;
        public com.syrozo.kumaraswamy.utils.Constants.ServerResult getResult() {
            return result;
        }
        Context mContext;
        JSONObject jObject;

        ReportNewsAsynctask(Context context) {
            this.mContext = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressLayout.setVisibility(View.VISIBLE);

        }

        @Override
        protected String doInBackground(String... params) {
            String message=null;
            // Without a connection no request is made, and null is returned together with
            // NO_NETWORK_CONNECTION.
            if (!isConnected(mContext)) {// check net connection
                result = com.syrozo.kumaraswamy.utils.Constants.ServerResult.NO_NETWORK_CONNECTION;
            } else {

                // The stored username is sent as both userName and email, along with the token,
                // full name, news id and the report text.
                HashMap<String, String> nameValuePairs = new HashMap<String, String>();
                nameValuePairs.put("userName", userName);
                nameValuePairs.put("accessToken", accessToken);
                nameValuePairs.put("email", userName);
                nameValuePairs.put("newsId", params[1]);
                nameValuePairs.put("name", fullName);
                nameValuePairs.put("comment", params[2]);
                nameValuePairs.put("app", "hdk");

                HTTPPostNewRequest msgPostService = new HTTPPostNewRequest(params[0], nameValuePairs);
                if (SHOW_LOG)
                    Log.e(TAG, "ReportNewsAsynctask nameValuePairs: " + nameValuePairs.keySet());
                try {
                    // A timeout is caught before the general Exception clause, so it maps to
                    // TIME_OUT_ERROR rather than SERVER_CONNECTION_ERROR.
                    JsonResponse = msgPostService.ExecPOSTRequest();
                } catch (SocketTimeoutException timeOutException) {
                    if (SHOW_LOG)
                        Log.e(TAG, "ReportNewsAsynctask : timeOutException");
                    result = com.syrozo.kumaraswamy.utils.Constants.ServerResult.TIME_OUT_ERROR;
                    return message;
                } catch (Exception localException) {
                    if (SHOW_LOG)
                        Log.e(TAG, "ReportNewsAsynctask localException: "
                                + localException.getMessage());
                    result = com.syrozo.kumaraswamy.utils.Constants.ServerResult.SERVER_CONNECTION_ERROR;
                    return message;
                }
                JsonParser parser = new JsonParser(JsonResponse);
                try {
                    if (SHOW_LOG)
                        Log.e(TAG, "ReportNewsAsynctask JsonResponse: " + JsonResponse);

                    parser.parserResponseHeader();
                    jObject = new JSONObject(JsonResponse);
                    // An error code of 1 counts as success; any other code is PHP_ERROR, and in
                    // both cases the server's message is returned for display. A response that is
                    // not valid JSON ends in the JSONException branch as SERVER_CONNECTION_ERROR.
                    if (parser.getErrorCode() == 1) {
                        result = com.syrozo.kumaraswamy.utils.Constants.ServerResult.SUCCESS;
                        message = parser.getErrorMessage();
                    } else {
                        if (SHOW_LOG)
                            Log.e(TAG, "ReportNewsAsynctask: Failed");
                        result = com.syrozo.kumaraswamy.utils.Constants.ServerResult.PHP_ERROR;
                        message = parser.getErrorMessage();
                    }
                } catch (JSONException e) {
                    if (SHOW_LOG)
                        Log.e(TAG, "ReportNewsAsynctask: "
                                + "Couldn't get any data from the url JSON EXCEPTION"
                                + e.getMessage());
                    result = com.syrozo.kumaraswamy.utils.Constants.ServerResult.SERVER_CONNECTION_ERROR;
                }
            }
            return message;
        }

        @Override
        protected void onPostExecute(final String response) {
            progressLayout.setVisibility(View.GONE);

            // Each warning dialog returns a TextView whose listener expects the tag to hold the
            // dialog, so a click dismisses it.
            switch (getResult()) {
                case SUCCESS:
                    Toast.makeText(getActivity(), response, Toast.LENGTH_SHORT).show();
                    break;
                case NO_NETWORK_CONNECTION:
                    TextView tv = warningAlertDialog(mContext,
                            com.syrozo.kumaraswamy.utils.Constants.NO_NETWORK_CONNECTION);
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Dialog dialog = (Dialog) v.getTag();
                            dialog.dismiss();
                        }
                    });
                    break;

                case SERVER_CONNECTION_ERROR:
                    tv = warningAlertDialog(mContext,
                            com.syrozo.kumaraswamy.utils.Constants.SERVER_CONNECTION_ERROR);
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Dialog dialog = (Dialog) v.getTag();
                            dialog.dismiss();
                        }
                    });
                    break;
                case PHP_ERROR:
                    // This exact server message, compared ignoring case, logs the user out before
                    // the warning is shown.
                    if (response.equalsIgnoreCase("Access Token invalid"))
                        logout(getActivity());

                    tv = warningAlertDialog(mContext, response);
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Dialog dialog = (Dialog) v.getTag();
                            dialog.dismiss();
                        }
                    });
                    break;

                case TIME_OUT_ERROR:
                    tv = warningAlertDialog(mContext,
                            com.syrozo.kumaraswamy.utils.Constants.TIME_OUT_ERROR);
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
// endregion
