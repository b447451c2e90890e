/*
 * Shows the user's notifications from the server and reacts to taps according to each
 * notification's type. onCreateView sets up the list, starts GetNotificationsAsynctask and
 * installs the click handler. The task posts the stored credentials, then parses the notifications
 * together with the server's currentTime, and onPostExecute gives both to the adapter. Depending
 * on the type, a tap either opens news details or calls promotionAlert to show a dialog. onResume
 * requires the host activity to be LandingScreenTemp, and onDestroyView cancels the running task.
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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.syrozo.kumaraswamy.LandingScreenTemp;
import com.syrozo.kumaraswamy.R;
import com.syrozo.kumaraswamy.adapter.NotificationAdapter;
import com.syrozo.kumaraswamy.bean.NotificationsBean;
import com.syrozo.kumaraswamy.utils.Activity_Start;
import com.syrozo.kumaraswamy.utils.Constants;
import com.syrozo.kumaraswamy.utils.HTTPPostNewRequest;
import com.syrozo.kumaraswamy.utils.JsonParser;
import com.syrozo.kumaraswamy.utils.URLS;
import com.syrozo.kumaraswamy.utils.Utils;
import com.squareup.picasso.Picasso;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationFragment extends Fragment {
    NotificationAdapter adapter;
    RecyclerView notificationList;
    ArrayList<NotificationsBean> arrNotification = new ArrayList<>();
    GetNotificationsAsynctask getNotificationTask;
    TextView noItemsTV, progressTV;
    Typeface type,type_bold;
    RelativeLayout progressLayout;
    SharedPreferences sharedpreferences;
    /**
     * This currentTime stays empty and is only passed to the adapter's constructor. The server
     * time reaches the adapter through changeData, using the task's own field of the same name.
     */
    String accessToken, userName, currentTime = "";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.recyclerview_layout, container, false);

        Tracker tracker = GoogleAnalytics.getInstance(getActivity()).newTracker(Constants.ANALYTICS_ID);
        tracker.setScreenName(Constants.ANALYTICS_TEST + " NotificationFragment");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        if (Constants.SHOW_LOG)
            Log.e(Constants.TAG, "com.civic.civicnews.Fragments.Other - NotificationFragment");

        type = Typeface.createFromAsset(getActivity().getAssets(), "font/Lato-Regular.ttf");
        type_bold = Typeface.createFromAsset(getActivity().getAssets(), "font/Lato-Bold.ttf");
        progressLayout = (RelativeLayout) rootView.findViewById(R.id.progressLayout);

        notificationList = (RecyclerView) rootView.findViewById(R.id.newsList);
        noItemsTV = (TextView) rootView.findViewById(R.id.noNewsTV);
        noItemsTV.setTypeface(type);
        progressTV = (TextView) rootView.findViewById(R.id.progressTV);
        progressTV.setTypeface(type);

        currentTime = "";
        sharedpreferences = getActivity().getSharedPreferences("HDKumaraswamyPrefs", Context.MODE_PRIVATE);
        accessToken = sharedpreferences.getString("accessToken", "GUEST9087654312");
        userName = sharedpreferences.getString("username", "GUEST");

        // The adapter is built with the list object held at this moment. The reassignment below
        // and the one in doInBackground create new lists, which reach the adapter only through
        // changeData.
        adapter = new NotificationAdapter(getActivity(), arrNotification, currentTime);
        notificationList.setLayoutManager(new LinearLayoutManager(getActivity()));
        notificationList.setAdapter(adapter);

        arrNotification = new ArrayList<>();
        getNotificationTask = new GetNotificationsAsynctask(getActivity());
        getNotificationTask.execute(URLS.GET_NOTIFICATIONS_URL);

        // Types 10 and 15 open news details with NEWS_DETAILS_NEWS and true. Types 20 and 30 show
        // promotionAlert. Type 40 opens news details with NEWS_DETAILS_COMMENT and false. Any
        // other type does nothing.
        adapter.setOnItemClickListener(new NotificationAdapter.OnItemClickListener() {
            @Override
            public void onClick(int gcmType, String targetId, String notification, String description, String imagePath) {

                switch (gcmType) {
                    case 10:
                        Activity_Start.newsDetails(getActivity(), targetId, notification, Constants.NEWS_DETAILS_NEWS, true);
                        break;

                    case 15:
                        Activity_Start.newsDetails(getActivity(), targetId, notification, Constants.NEWS_DETAILS_NEWS, true);
                        break;

                    case 30:
                        promotionAlert(notification, imagePath, description, gcmType, targetId);
                        break;

                    case 20:
                        promotionAlert(notification, imagePath, description, gcmType, targetId);
                        break;

                    case 40:
                        Activity_Start.newsDetails(getActivity(), targetId, notification, Constants.NEWS_DETAILS_COMMENT, false);
                        break;
                }

            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The cast throws ClassCastException unless the host activity is LandingScreenTemp. The
        // static flag is set to true again on every resume.
        LandingScreenTemp landingScreen = (LandingScreenTemp) getActivity();
        landingScreen.changeToolBarTitle(getString(R.string.notification));
        LandingScreenTemp.IS_BACK_FROM_NOTIFICATION = true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Cancelling prevents onPostExecute from running once the fragment's view is gone.
        if (getNotificationTask != null) {
            getNotificationTask.cancel(true);
        }
    }

    public class GetNotificationsAsynctask extends AsyncTask<String, Void, String> {

        protected Constants.ServerResult result;
        Context mContext;
        JSONObject jObject;
        /**
         * This currentTime hides the fragment's field of the same name. It is filled from the
         * response's "currentTime" key only on success.
         */
        String JsonResponse = null, currentTime = "";

        GetNotificationsAsynctask(Context mContext) {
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
            if (!Utils.isConnected(mContext)) {
                result = Constants.ServerResult.NO_NETWORK_CONNECTION;
                return null;

            } else {

                HashMap<String, String> nameValuePairs = new HashMap<>();
                // Only the user name and token are sent here; there is no "app" field.
                nameValuePairs.put("userName", userName);
                nameValuePairs.put("accessToken", accessToken);

                HTTPPostNewRequest msgPostService = new HTTPPostNewRequest(url[0], nameValuePairs);

                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "GetNotificationsAsynctask nameValuePairs: " + nameValuePairs.keySet());

                String JsonResponse;
                try {
                    JsonResponse = msgPostService.ExecPOSTRequest();
                } catch (SocketTimeoutException e) {
                    if (Constants.SHOW_LOG)
                        Log.e(Constants.TAG, "GetNotificationsAsynctask : timeOutException");
                    result = Constants.ServerResult.TIME_OUT_ERROR;
                    return null;
                } catch (Exception localException) {
                    if (Constants.SHOW_LOG)
                        Log.e(Constants.TAG, "GetNotificationsAsynctask localException: " + localException.getMessage());
                    result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                    return null;
                }

                // Runs on the worker thread once any response body has arrived, so earlier items
                // are dropped even if the response then turns out to be an error or invalid JSON.
                arrNotification.clear();
                JsonParser jparser = new JsonParser(JsonResponse);

                try {
                    if (Constants.SHOW_LOG)
                        Log.e(Constants.TAG, "GetNotificationsAsynctask JsonResponse: " + JsonResponse);

                    jparser.parserResponseHeader();
                    jObject = new JSONObject(JsonResponse);
                    int errorCode = jparser.getErrorCode();

                    if (errorCode == 1)// successful
                    {
                        result = Constants.ServerResult.SUCCESS;
                        arrNotification = jparser.parseNotifications();
                        // If the "currentTime" key is missing, getString throws JSONException
                        // after result was already set to SUCCESS. The catch below then overwrites
                        // it with SERVER_CONNECTION_ERROR.
                        currentTime = jObject.getString("currentTime");
                        return jparser.getErrorMessage();
                    } else {
                        if (Constants.SHOW_LOG)
                            Log.e(Constants.TAG, "GetNotificationsAsynctask: Failed");
                        result = Constants.ServerResult.PHP_ERROR;
                        return jparser.getErrorMessage();
                    }

                } catch (JSONException e) {
                    if (Constants.SHOW_LOG)
                        Log.e(Constants.TAG, "GetNotificationsAsynctask: Couldn't get any data from the url JSON EXCEPTION" + e.getMessage());
                    result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                } // catch (JSONException e)
            }
            return null;
        }

        @Override
        protected void onPostExecute(String sresult) {
            progressLayout.setVisibility(View.GONE);
            switch (getResult()) {
                case SUCCESS:
                    // For an empty result, changeData is not called, so the adapter keeps the list
                    // it already had while only the no-notifications text is shown.
                    if (arrNotification.size() == 0) {
                        noItemsTV.setVisibility(View.VISIBLE);
                        notificationList.setVisibility(View.GONE);
                        noItemsTV.setText(getText(R.string.noNotification));
                    } else {
                        noItemsTV.setVisibility(View.GONE);
                        notificationList.setVisibility(View.VISIBLE);
                        adapter.changeData(arrNotification, currentTime);
                    }

                    break;

                case NO_NETWORK_CONNECTION:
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
                    // As in the other failure cases, the dialog's TextView carries the Dialog in
                    // its tag. The "Access Token invalid" message, compared ignoring case, also
                    // triggers a logout before the dialog is shown.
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
    }// GetNotificationsAsynctask

    /**
     * Builds a title-less dialog from dialog_promotion showing the title, the description and an
     * optional image. The visit-website button is shown only when gcmType is 30, and it opens
     * targetId as a URI. The okay button only dismisses the dialog. The fragment must be attached,
     * because getActivity() is used to build the dialog, load the image and start the browser.
     */
    public void promotionAlert(String title, String imageUrl, String description, final int gcmType, final String targetId) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_promotion);
        TextView titleTV = (TextView) dialog.findViewById(R.id.titleTV);
        titleTV.setTypeface(type);
        TextView descriptionTV = (TextView) dialog.findViewById(R.id.descriptionTV);
        descriptionTV.setTypeface(type);
        ImageView itemImg = (ImageView) dialog.findViewById(R.id.itemImg);
        TextView visitWebsiteTV = (TextView) dialog.findViewById(R.id.visitWebsiteTV);
        visitWebsiteTV.setTypeface(type);
        TextView okayTV = (TextView) dialog.findViewById(R.id.okayTV);
        okayTV.setTypeface(type);

        titleTV.setText(title);
        descriptionTV.setText(description);

        if (gcmType == 30) {
            visitWebsiteTV.setVisibility(View.VISIBLE);
        } else {
            visitWebsiteTV.setVisibility(View.GONE);
        }

        // The image loads only for a non-null, non-empty value other than the literal text "null".
        // The value is a path appended to IMAGE_BASE_URL, so "a.jpg" loads from IMAGE_BASE_URL +
        // "a.jpg". The placeholder shows while loading and ic_error appears if loading fails.
        if (!(imageUrl == null) && !imageUrl.equals("") && !imageUrl.equals("null")) {
            Picasso.with(getActivity())
                    .load(URLS.IMAGE_BASE_URL + imageUrl)
                    .placeholder(R.mipmap.ic_empty)
                    .error(R.mipmap.ic_error)
                    .into(itemImg);
        } else {
            itemImg.setImageResource(R.mipmap.ic_empty);
        }

        visitWebsiteTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the view intent starts. If no installed app
                // handles the URI, startActivity throws ActivityNotFoundException.
                dialog.dismiss();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(targetId));
                getActivity().startActivity(intent);
            }
        });

        okayTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }
}
