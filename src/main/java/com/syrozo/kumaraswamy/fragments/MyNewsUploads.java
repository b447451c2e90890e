/*
 * Shows the news items that the uploads endpoint returns for the stored user, with an empty-state
 * panel and a link back to the previous page. onCreateView inflates the layout, reads the stored
 * credentials, binds an adapter to arrNews and starts MyNewsUploadsAsynctask. The task posts the
 * credentials on a worker thread and records a ServerResult. onPostExecute then either refreshes
 * the list or shows a warning dialog chosen by that result. onDestroyView cancels the task, so a
 * result that arrives after the view is gone is not applied.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.syrozo.kumaraswamy.R;
import com.syrozo.kumaraswamy.adapter.MyNewsUploadsRecyclerAdapter;
import com.syrozo.kumaraswamy.bean.NewsBean;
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

public class MyNewsUploads extends Fragment {

    /**
     * Only changed in place (clear and addAll in onPostExecute), never reassigned, so this list
     * stays the same object the adapter was built with.
     */
    ArrayList<NewsBean> arrNews = new ArrayList<>();
    RecyclerView newsList;
    MyNewsUploadsRecyclerAdapter adapter;

    String communityId;
    TextView noNewsTV, progressTV, uploadNewsTV;
    Typeface type, type_bold;
    RelativeLayout progressLayout, noNewsLayout;
    /**
     * getActivity() is still null when fields initialise, so this instance gets a null context.
     * onCreateView replaces it before anything is executed; onDestroyView may still cancel it.
     */
    MyNewsUploadsAsynctask myNewsUploadsAsynctask = new MyNewsUploadsAsynctask(getActivity());
    SharedPreferences sharedpreferences;
    String accessToken, userName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.my_news_list_item, container, false);

        // Requires an arguments bundle; if getArguments() returns null this line throws a
        // NullPointerException before any view is set up.
        communityId = getArguments().getString("communityId");

        Tracker tracker = GoogleAnalytics.getInstance(getActivity()).newTracker(Constants.ANALYTICS_ID);
        tracker.setScreenName(Constants.ANALYTICS_TEST + " MyNewsUploads");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        if (Constants.SHOW_LOG)
            Log.d(Constants.TAG, "com.civic.civicnews.Fragments - MyNewsUploads");


        type = Typeface.createFromAsset(getActivity().getAssets(), "font/Lato-Regular.ttf");
        type_bold = Typeface.createFromAsset(getActivity().getAssets(), "font/Lato-Bold.ttf");

        newsList = (RecyclerView) rootView.findViewById(R.id.newsList);
        progressLayout = (RelativeLayout) rootView.findViewById(R.id.progressLayout);
        noNewsLayout = (RelativeLayout) rootView.findViewById(R.id.noNewsLayout);
        progressTV = (TextView) rootView.findViewById(R.id.progressTV);
        progressTV.setTypeface(type);
        noNewsTV = (TextView) rootView.findViewById(R.id.noNewsTV);
        noNewsTV.setTypeface(type);
        uploadNewsTV = (TextView) rootView.findViewById(R.id.uploadNewsTV);
        uploadNewsTV.setTypeface(type_bold);

        sharedpreferences = getActivity().getSharedPreferences("HDKumaraswamyPrefs", Context.MODE_PRIVATE);
        // If nothing is stored, the request falls back to the "GUEST" user name and a fixed guest
        // token.
        accessToken = sharedpreferences.getString("accessToken", "GUEST9087654312");
        userName = sharedpreferences.getString("username", "GUEST");

        newsList.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new MyNewsUploadsRecyclerAdapter(getActivity(), arrNews);
        newsList.setAdapter(adapter);


        // An AsyncTask instance can run only once, so every new view needs a fresh task, and this
        // one is bound to the now-attached activity.
        myNewsUploadsAsynctask = new MyNewsUploadsAsynctask(getActivity());
        myNewsUploadsAsynctask.execute(URLS.GET_MY_NEWS_UPLOADS_URL);

        uploadNewsTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast only works when this fragment is nested inside a
                // SubmitContentViewPager; any other parent throws ClassCastException, and no
                // parent at all gives a NullPointerException.
                SubmitContentViewPager parent = (SubmitContentViewPager) getParentFragment();
                parent.MovePrevious();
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
        super.onDestroyView();

        // The task started in onCreateView is cancelled when the view goes. cancel(true) also
        // interrupts the worker thread. A cancelled task gets onCancelled instead of
        // onPostExecute, so no views or dialogs are touched after that.
        if (myNewsUploadsAsynctask != null) {
            myNewsUploadsAsynctask.cancel(true);
        }
    }

    public class MyNewsUploadsAsynctask extends AsyncTask<String, Void, String> {

        /**
         * Each return path in doInBackground sets this before returning, so the switch in
         * onPostExecute gets a value. AsyncTask makes the write on the worker thread visible on
         * the UI thread.
         */
        protected Constants.ServerResult result;
        Context mContext;
        JSONObject jObject;
        String JsonResponse = null;
        /**
         * Filled on the worker thread only when the server reports success, and read only in the
         * SUCCESS branch of onPostExecute.
         */
        ArrayList<NewsBean> arrLoaded;

        MyNewsUploadsAsynctask(Context mContext) {
            this.mContext = mContext;
        }

        public Constants.ServerResult getResult() {
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... url) {

            // The connectivity check comes first, so an offline device never starts the HTTP
            // request.
            if (!Utils.isConnected(mContext)) {
                result = Constants.ServerResult.NO_NETWORK_CONNECTION;
                return null;

            } else {

                HashMap<String, String> nameValuePairs = new HashMap<>();

                nameValuePairs.put("userName", userName);
                nameValuePairs.put("accessToken", accessToken);
                // The request body has exactly three fields, with "app" fixed to "hdk".
                nameValuePairs.put("app", "hdk");

                HTTPPostNewRequest msgPostService = new HTTPPostNewRequest(url[0], nameValuePairs);

                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "MyNewsUploadsAsynctask nameValuePairs: " + nameValuePairs.keySet());

                String JsonResponse;
                try {
                    JsonResponse = msgPostService.ExecPOSTRequest();
                } catch (SocketTimeoutException e) {
                    if (Constants.SHOW_LOG)
                        Log.e(Constants.TAG, "MyNewsUploadsAsynctask : timeOutException");
                    result = Constants.ServerResult.TIME_OUT_ERROR;
                    return null;
                } catch (Exception localException) {
                    if (Constants.SHOW_LOG)
                        Log.e(Constants.TAG, "MyNewsUploadsAsynctask localException: " + localException.getMessage());
                    result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                    return null;
                }

                JsonParser jparser = new JsonParser(JsonResponse);

                try {
                    if (Constants.SHOW_LOG)
                        Log.e(Constants.TAG, "MyNewsUploadsAsynctask JsonResponse: " + JsonResponse);

                    // The error code and message used below come from this header parse. A body
                    // that is not valid JSON throws JSONException here or on the next line, and
                    // ends as SERVER_CONNECTION_ERROR.
                    jparser.parserResponseHeader();
                    jObject = new JSONObject(JsonResponse);
                    int errorCode = jparser.getErrorCode();

                    // Any code other than 1 becomes PHP_ERROR, and the server's message is
                    // returned so the dialog in onPostExecute can show it.
                    if (errorCode == 1)// successful
                    {
                        result = Constants.ServerResult.SUCCESS;
                        arrLoaded = jparser.parseMyNewsUpload();
                        return jparser.getErrorMessage();
                    } else {
                        if (Constants.SHOW_LOG)
                            Log.e(Constants.TAG, "MyNewsUploadsAsynctask: Failed");
                        result = Constants.ServerResult.PHP_ERROR;
                        return jparser.getErrorMessage();
                    }

                } catch (JSONException e) {
                    if (Constants.SHOW_LOG)
                        Log.e(Constants.TAG, "MyNewsUploadsAsynctask: Couldn't get any data from the url JSON EXCEPTION" + e.getMessage());
                    result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                } // catch (JSONException e)
            }
            // Reached only after the JSONException catch, so the caller receives null with
            // SERVER_CONNECTION_ERROR.
            return null;
        }

        @Override
        protected void onPostExecute(String sresult) {
            // The spinner is hidden before branching, so it goes away on every outcome.
            progressLayout.setVisibility(View.GONE);

            switch (getResult()) {

                case SUCCESS:
                    // The list is replaced only here, on the UI thread, so failures leave the
                    // previous items in place.
                    arrNews.clear();
                    arrNews.addAll(arrLoaded);
                    // An empty result, for example zero uploads, swaps the list for the no-news
                    // panel instead of showing a blank list.
                    if (arrNews.size() == 0) {
                        noNewsLayout.setVisibility(View.VISIBLE);
                        newsList.setVisibility(View.GONE);
                    } else {
                        noNewsLayout.setVisibility(View.GONE);
                        newsList.setVisibility(View.VISIBLE);
                    }
                    adapter.changeData(arrNews);
                    break;

                case NO_NETWORK_CONNECTION:
                    // The click listener casts the returned TextView's tag to Dialog, so tapping
                    // the text dismisses the dialog it belongs to. The other failure cases use the
                    // same pattern.
                    TextView networkTV = Utils.warningAlertDialog(mContext, Constants.NO_NETWORK_CONNECTION);
                    networkTV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Dialog dialog = (Dialog) v.getTag();
                            dialog.dismiss();
                        }
                    });
                    break;

                case SERVER_CONNECTION_ERROR:
                    TextView serverTV = Utils.warningAlertDialog(mContext, Constants.SERVER_CONNECTION_ERROR);
                    serverTV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Dialog dialog = (Dialog) v.getTag();
                            dialog.dismiss();
                        }
                    });
                    break;

                case PHP_ERROR:
                    // A server message equal to "Access Token invalid", compared ignoring case,
                    // logs the user out. The message is still shown in the warning dialog
                    // afterwards.
                    if (sresult.equalsIgnoreCase("Access Token invalid")) {
                        Utils.logout(getActivity());
                    }
                    TextView phpTV = Utils.warningAlertDialog(mContext, sresult);
                    phpTV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Dialog dialog = (Dialog) v.getTag();
                            dialog.dismiss();
                        }
                    });
                    break;

                case TIME_OUT_ERROR:
                    TextView timeOutTV = Utils.warningAlertDialog(mContext, Constants.TIME_OUT_ERROR);
                    timeOutTV.setOnClickListener(new View.OnClickListener() {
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

        }// onPostExecute()
    }// MyNewsUploadsAsynctask
}
