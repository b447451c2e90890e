/*
 * Shows a paged news feed from the dashboard URL: page 1 is loaded when the view is created, the
 * next page when the list is scrolled to its end, and page 1 again on swipe-to-refresh. Each load
 * runs in an inner AsyncTask. It posts the credentials stored in shared preferences with a page
 * number, parses the reply into the shared arrNews list, and then either hands the list to the
 * adapter or shows a warning dialog for the result type. The scroll listener and the task share
 * pageNo and the loading flag: the listener sets the flag and advances the page, and onPostExecute
 * clears or keeps the flag and takes back a failed page. Promotion text passed in the fragment
 * arguments is shown in a dialog after the next successful load, and then the global flag that
 * asked for it is cleared.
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
import android.support.v4.widget.SwipeRefreshLayout;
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
import com.syrozo.kumaraswamy.adapter.NewsListRecyclerAdapter;
import com.syrozo.kumaraswamy.bean.NewsBean;
import com.syrozo.kumaraswamy.bean.NewsList;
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

/**
 * Fields are package-private, so the anonymous listeners and the inner task read and write them
 * directly instead of through parameters.
 */
public class Dashboard extends Fragment {

    SwipeRefreshLayout swipeContainer;
    /**
     * True while a load-more is in flight, or after a page shorter than Constants.PAGECOUNT has
     * arrived. The scroll listener starts a new page only while it is false.
     */
    private boolean loading = false;
    NewsListRecyclerAdapter adapter;
    /**
     * Holds only the page just fetched, because the task clears it before each parse. It is the
     * list first given to the adapter's constructor, and on success it is passed to the adapter
     * again.
     */
    ArrayList<NewsBean> arrNews = new ArrayList<>();
    RecyclerView newsList;
    String userName, accessToken;
    SharedPreferences sharedpreferences;
    RelativeLayout progressLayout;
    TextView progressTV, noNewsTV;
    Typeface type_bold;
    Typeface type;
    /**
     * Only reaches the adapter's constructor. Each task keeps its own currentTime read from the
     * response, and that is the value the adapter receives later.
     */
    String currentTime = "";
    /**
     * One-based page sent to the server. It is reset to 1 on creation and refresh, incremented by
     * the scroll listener, and decremented after a failed load-more.
     */
    int pageNo = 1;
    String communityId;
    GetCommunityNewsAsynctask getCommunityNewsAsynctask;
    LinearLayoutManager mLayoutManager;
    int visibleItemCount, totalItemCount, pastVisiblesItems;
    /**
     * Filled from the arguments only when Constants.showDialog is set; otherwise they keep these
     * empty values and 0.
     */
    String titleGcm = "", description = "", imageUrl = "", targetId = "";
    int gcmType;
    /**
     * Replaced by each response; onPostExecute reads the ad list from it.
     */
    NewsList newsListActObj = new NewsList();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.state_news, container, false);

        // Sent unchanged with every request as the communityId parameter.
        communityId = "80";

        // The arguments are read only while the flag is set. The values wait until a successful
        // load before promotionAlert shows them.
        if (Constants.showDialog) {
            titleGcm = getArguments().getString("title");
            description = getArguments().getString("description");
            imageUrl = getArguments().getString("sample_url");
            targetId = getArguments().getString("targetId");
            gcmType = getArguments().getInt("gcmType");
        }

        // A screen-view hit is sent each time the view is created, including recreation after
        // returning from the back stack.
        Tracker tracker = GoogleAnalytics.getInstance(getActivity()).newTracker(Constants.ANALYTICS_ID);
        tracker.setScreenName(Constants.ANALYTICS_TEST + " Dashboard");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        if (Constants.SHOW_LOG)
            Log.e(Constants.TAG, "com.civic.civicnews.Fragments - StateNews");

        swipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeContainer);
        newsList = (RecyclerView) rootView.findViewById(R.id.newsList);
        progressLayout = (RelativeLayout) rootView.findViewById(R.id.progressLayout);
        progressTV = (TextView) rootView.findViewById(R.id.progressTV);

        noNewsTV = (TextView) rootView.findViewById(R.id.noNewsTV);

        currentTime = "";


        sharedpreferences = getActivity().getSharedPreferences("HDKumaraswamyPrefs", Context.MODE_PRIVATE);
        // When no login has been stored, requests go out with these fallback values instead.
        accessToken = sharedpreferences.getString("accessToken", "GUEST9087654312");
        userName = sharedpreferences.getString("username", "GUEST");

        //Font style
        type = Typeface.createFromAsset(getActivity().getAssets(), "font/Lato-Regular.ttf");
        type_bold = Typeface.createFromAsset(getActivity().getAssets(), "font/Lato-Bold.ttf");

        progressTV.setTypeface(type);

        noNewsTV.setTypeface(type);

        // arrNews is a fragment field and outlives the view, so a recreated view starts from an
        // empty list.
        arrNews.clear();
        newsList.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new NewsListRecyclerAdapter(getActivity(), arrNews, currentTime);

        // The scroll listener queries mLayoutManager, so it must be the manager attached last; the
        // one set just above is replaced here.
        mLayoutManager = new LinearLayoutManager(getActivity());
        newsList.setLayoutManager(mLayoutManager);
        newsList.setAdapter(adapter);

        pageNo = 1;
        // Flags true and false mark the first load: the full-screen progress layout is shown, and
        // a failure does not touch pageNo. The two execute arguments become urls[0] and urls[1] in
        // doInBackground.
        getCommunityNewsAsynctask = new GetCommunityNewsAsynctask(getActivity(), true, false);
        getCommunityNewsAsynctask.execute(URLS.GET_DASHBOARD_URL, String.valueOf(pageNo));

        newsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // Upward scrolls and layout passes reporting dy of 0 never trigger a load.
                if (dy > 0) //check for scroll down
                {
                    visibleItemCount = mLayoutManager.getChildCount();
                    totalItemCount = mLayoutManager.getItemCount();
                    pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                    if (!loading) {
                        // Example: with 5 rows visible, the first at position 15, and 20 items in
                        // all, 5 + 15 = 20 >= 20, so the next page is requested.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            // Set before the request so that further scroll events cannot start a
                            // second load of the same page; only onPostExecute changes it
                            // again.
                            loading = true;

                            // Calling Load More Api
                            pageNo++;
                            // showProgressBar false is what marks this task as a load-more, and
                            // onPostExecute uses it to give the page back on failure.
                            getCommunityNewsAsynctask = new GetCommunityNewsAsynctask(getActivity(), false, false);
                            getCommunityNewsAsynctask.execute(URLS.GET_DASHBOARD_URL, String.valueOf(pageNo));
                        }
                    }
                }
            }
        });

        // Setup refresh listener which triggers new data loading
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // loading is not touched here; onPostExecute sets it again from the size of the
                // refreshed page.
                pageNo = 1;
                getCommunityNewsAsynctask = new GetCommunityNewsAsynctask(getActivity(), true, true);
                getCommunityNewsAsynctask.execute(URLS.GET_DASHBOARD_URL, String.valueOf(pageNo));
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cast requires the host activity to be LandingScreenTemp, or a ClassCastException is
        // thrown.
        LandingScreenTemp landingScreenTemp = (LandingScreenTemp) getActivity();
        landingScreenTemp.changeToolBarTitle(getString(R.string.ic_menu_home));
        landingScreenTemp.toolbarIconsVisibility(true, false, true, true, true);
        landingScreenTemp.setDRAWER_POSITION(R.id.nav_home);

        // The static flags are consumed here, so later resumes skip restoring the burger icon and
        // unlocking the drawer.
        if (LandingScreenTemp.IS_BACK_FROM_LEVEL2 || LandingScreenTemp.IS_BACK_FROM_NOTIFICATION) {
            LandingScreenTemp.IS_BACK_FROM_LEVEL2 = false;
            LandingScreenTemp.IS_BACK_FROM_NOTIFICATION = false;
            landingScreenTemp.changeBurgerMenu(1.0f, 0.0f);
            landingScreenTemp.unlockDrawer();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The task started with the view is cancelled when the view goes: onPostExecute is then
        // not run, so no views are touched after that. A pause lets it finish.
        if (getCommunityNewsAsynctask != null)
            getCommunityNewsAsynctask.cancel(true);
    }

    /**
     * Each instance performs one request and then one UI update. The constructor flags select the
     * mode: (true, false) is the first load, (false, false) a load-more, and (true, true) a
     * pull-to-refresh.
     */
    public class GetCommunityNewsAsynctask extends AsyncTask<String, Void, String> {

        String JsonResponse = null;
        Context mContext;
        Boolean showProgressBar;
        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask makes the background
         * write visible on the UI thread.
         */
        protected Constants.ServerResult result;
        JSONObject jObject;
        /**
         * Shadows the fragment field of the same name; it is filled from the response and handed
         * to the adapter.
         */
        String currentTime = "";
        String civinewsPromoText = "";
        boolean isPullToRefresh = false;
        int notificationCount = 0;

        GetCommunityNewsAsynctask(Context c, boolean showProgress, boolean isPullToRefresh) {
            mContext = c;
            showProgressBar = showProgress;
            this.isPullToRefresh = isPullToRefresh;
        }

        public Constants.ServerResult getResult() {
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Refresh relies on SwipeRefreshLayout's own spinner, so the progress layout stays
            // hidden, though onPostExecute still hides it.
            if (showProgressBar && !isPullToRefresh) {

                progressLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected String doInBackground(String... urls) {

            // Without a connection, no request is made and null is returned with only the result
            // set.
            if (!Utils.isConnected(mContext)) {

                result = Constants.ServerResult.NO_NETWORK_CONNECTION;

            } else {

                HashMap<String, String> nameValuePairs = new HashMap<>();
                nameValuePairs.put("userName", userName);
                nameValuePairs.put("accessToken", accessToken);
                // The page comes from the execute arguments, so the request carries the value
                // pageNo had when execute was called.
                nameValuePairs.put("pageNo", urls[1]);
                nameValuePairs.put("communityId", communityId);

                HTTPPostNewRequest msgPostService = new HTTPPostNewRequest(urls[0], nameValuePairs);
                if (Constants.SHOW_LOG) {
                    // Keep the access token out of the log
                    HashMap<String, String> loggedPairs = new HashMap<>(nameValuePairs);
                    loggedPairs.remove("accessToken");
                    Log.e(Constants.TAG, "GetCommunityNewsAsynctask nameValuePairs: " + loggedPairs);
                }

                String JsonResponse;
                try {
                    JsonResponse = msgPostService.ExecPOSTRequest();
                } catch (SocketTimeoutException timeoutException) {
                    if (Constants.SHOW_LOG)
                        Log.e(Constants.TAG, "GetCommunityNewsAsynctask : timeOutException");
                    result = Constants.ServerResult.TIME_OUT_ERROR;
                    return null;

                } catch (Exception localException) {
                    if (Constants.SHOW_LOG)
                        Log.e(Constants.TAG, "GetCommunityNewsAsynctask localException: " + localException.getMessage());
                    result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                    return null;
                }

                // The list is cleared only once a response has arrived, so network failures and
                // timeouts leave the previous page in place.
                arrNews.clear();
                newsListActObj = new NewsList();

                JsonParser parser = new JsonParser(JsonResponse);

                try {
                    if (Constants.SHOW_LOG)
                        Log.e(Constants.TAG, "GetCommunityNewsAsynctask JsonResponse: " + JsonResponse);
                    parser.parserResponseHeader();
                    jObject = new JSONObject(JsonResponse);

                    // An error code of 1 is treated as success. If any of the three keys read
                    // below is missing, the JSONException catch turns the result into a connection
                    // error.
                    if (parser.getErrorCode() == 1) {
                        result = Constants.ServerResult.SUCCESS;
                        // parseNewsFeed receives the fragment's pageNo field, not the page string
                        // this request sent.
                        newsListActObj = parser.parseNewsFeed(pageNo);

                        arrNews.addAll(newsListActObj.getArrNewsList());
                        currentTime = jObject.getString("currentTime");
                        civinewsPromoText = jObject.getString("civinewsPromoText");
                        notificationCount = jObject.getInt("notificationCount");
                    } else {
                        if (Constants.SHOW_LOG)
                            Log.e(Constants.TAG, "GetCommunityNewsAsynctask: Failed");
                        result = Constants.ServerResult.PHP_ERROR;
                    }

                    // The server message is returned for both success and PHP_ERROR, but
                    // onPostExecute uses it only in the PHP_ERROR branch.
                    return parser.getErrorMessage();

                } catch (JSONException e) {
                    if (Constants.SHOW_LOG)
                        Log.e(Constants.TAG, "GetCommunityNewsAsynctask: Couldn't get any data from the url JSON EXCEPTION " + e.getMessage());
                    result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String sresult) {

            // Covers the first load and refresh; a load-more never showed the layout.
            if (showProgressBar) {
                progressLayout.setVisibility(View.GONE);
            }
            if (isPullToRefresh)
                swipeContainer.setRefreshing(false);
            // A failed load-more gives its page back, so the next scroll to the end asks again.
            if (!showProgressBar && getResult() != Constants.ServerResult.SUCCESS) {
                pageNo--;
                loading = false;
            }

            switch (getResult()) {
                case SUCCESS:
                    TextView errorMessage;
                    // getActivity() returns null once the fragment is detached, so the count is
                    // updated only while attached.
                    LandingScreenTemp landingScreenTemp = (LandingScreenTemp) getActivity();
                    if (landingScreenTemp != null)
                        landingScreenTemp.changeNotificationCount(notificationCount);

                    if (Constants.showDialog) {
                        promotionAlert(titleGcm, imageUrl, description, gcmType, targetId);
                        Constants.showDialog = false;
                    }

                    // A first page holding only the cover header shows the empty message and
                    // returns before the adapter is touched; an empty later page keeps the list
                    // visible. This reads the fragment's pageNo, not the page this task asked for.
                    if (arrNews.size() <= 1 && pageNo == 1) {
                        noNewsTV.setVisibility(View.VISIBLE);
                        newsList.setVisibility(View.GONE);
                        return;
                    } else {
                        noNewsTV.setVisibility(View.GONE);
                        newsList.setVisibility(View.VISIBLE);
                    }

                    // Pull-to-refresh swaps the list in place (its spinner is stopped above); other
                    // loads go through changeData, which takes the first ad, or none when the
                    // response carries no ad.
                    if (isPullToRefresh) {
                        adapter.refreshListItems(arrNews, currentTime);
                    } else
                        adapter.changeData(arrNews, currentTime, civinewsPromoText,
                                newsListActObj.getArrAd().isEmpty() ? null : newsListActObj.getArrAd().get(0));

                    // arrNews holds only this page. If it has fewer items than
                    // Constants.PAGECOUNT, for example 7 when the constant is 10, the adapter is
                    // told loading stopped and loading stays true, so scrolling requests no
                    // further page. A full page sets loading false and re-enables it.
                    if (arrNews.size() < Constants.PAGECOUNT) {
                        adapter.changeLoadingStatus(false);
                        adapter.notifyDataSetChanged();
                        loading = true;
                    } else
                        loading = false;
                    break;

                // Each failure case shows a warning through Utils.warningAlertDialog. The returned
                // TextView dismisses the Dialog held in its own tag.
                case NO_NETWORK_CONNECTION:

                    errorMessage = Utils.warningAlertDialog(mContext, Constants.NO_NETWORK_CONNECTION);
                    errorMessage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Dialog dialog = (Dialog) v.getTag();
                            dialog.dismiss();
                        }
                    });
                    break;

                case SERVER_CONNECTION_ERROR:

                    errorMessage = Utils.warningAlertDialog(mContext, Constants.SERVER_CONNECTION_ERROR);
                    errorMessage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Dialog dialog = (Dialog) v.getTag();
                            dialog.dismiss();
                        }
                    });

                    break;

                case PHP_ERROR:

                    // The comparison ignores case. On a match, Utils.logout runs before the same
                    // message is shown in the warning dialog.
                    if (sresult.equalsIgnoreCase("Access Token invalid")) {
                        Utils.logout(getActivity());
                    }
                    errorMessage = Utils.warningAlertDialog(mContext, sresult);
                    errorMessage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Dialog dialog = (Dialog) v.getTag();
                            dialog.dismiss();
                        }
                    });
                    break;

                case TIME_OUT_ERROR:

                    errorMessage = Utils.warningAlertDialog(mContext, Constants.TIME_OUT_ERROR);
                    errorMessage.setOnClickListener(new View.OnClickListener() {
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
     * Builds and shows the promotion dialog. The title and description are set as given, and
     * targetId is the URI opened by the visit-website action.
     */
    public void promotionAlert(String title, String imageUrl, String description, final int gcmType, final String targetId) {

        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_promotion);

        TextView titleTV = (TextView) dialog.findViewById(R.id.titleTV);
        titleTV.setTypeface(type_bold);
        TextView descriptionTV = (TextView) dialog.findViewById(R.id.descriptionTV);
        descriptionTV.setTypeface(type);
        ImageView itemImg = (ImageView) dialog.findViewById(R.id.itemImg);
        TextView visitWebsiteTV = (TextView) dialog.findViewById(R.id.visitWebsiteTV);
        visitWebsiteTV.setTypeface(type);
        TextView okayTV = (TextView) dialog.findViewById(R.id.okayTV);
        okayTV.setTypeface(type);

        titleTV.setText(title);
        descriptionTV.setText(description);

        // The visit-website action is visible only when gcmType equals 30; for every other value
        // it is hidden.
        if (gcmType == 30)
            visitWebsiteTV.setVisibility(View.VISIBLE);
        else
            visitWebsiteTV.setVisibility(View.GONE);

        // A null, empty or literal "null" path counts as no image; otherwise the path is appended
        // to URLS.IMAGE_BASE_URL and loaded through Picasso.
        if (imageUrl != null && !imageUrl.equals("") && !imageUrl.equals("null"))
            Picasso.with(getActivity()).load(URLS.IMAGE_BASE_URL + imageUrl).
                    placeholder(R.mipmap.ic_empty)
                    .error(R.mipmap.ic_error).into(itemImg);
        else
            itemImg.setImageResource(R.mipmap.ic_empty);

        visitWebsiteTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The dialog is dismissed before the ACTION_VIEW intent starts. If no installed
                // app handles the parsed URI, startActivity throws ActivityNotFoundException.
                getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(targetId)));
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
