/*
 * Fragment that shows one community's news as a vertical pager and fetches it from the server a
 * page at a time. onCreateView reads the community id and name from the arguments and the
 * credentials from shared preferences, builds a VerticalPagerAdapter over arrNews and starts
 * GetCommunityNewsAsynctask for page 1. When the adapter calls onPageLoad and loading is false,
 * pageNo is incremented and another task starts. Each task posts on a worker thread and refills
 * arrNews, then on the UI thread hands items, server time and ads to the adapter or shows an error
 * dialog. Sharing first passes a storage permission check.
 */
package com.syrozo.kumaraswamy.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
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
import com.syrozo.kumaraswamy.adapter.VerticalPagerAdapter;
import com.syrozo.kumaraswamy.bean.NewsBean;
import com.syrozo.kumaraswamy.bean.NewsList;
import com.syrozo.kumaraswamy.utils.Constants;
import com.syrozo.kumaraswamy.utils.HTTPPostNewRequest;
import com.syrozo.kumaraswamy.utils.JsonParser;
import com.syrozo.kumaraswamy.utils.MyMarshMallowPermissions;
import com.syrozo.kumaraswamy.utils.URLS;
import com.syrozo.kumaraswamy.utils.Utils;

import fr.castorflex.android.verticalviewpager.VerticalViewPager;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class VerticalViewPagerNewsList extends Fragment {

    VerticalViewPager verticalViewPager;
    VerticalPagerAdapter adapter;
    /**
     * The adapter shares this list from construction on. Each successful response clears it and
     * adds that page's items, so after a load it holds only the latest page.
     */
    ArrayList<NewsBean> arrNews = new ArrayList<NewsBean>();
    /**
     * These are the lower bounds for the page transformer: a page one full step away is drawn at
     * 75% size and 75% opacity.
     */
    private static final float MIN_SCALE = 0.75f;
    private static final float MIN_ALPHA = 0.75f;
    /**
     * This gates next-page requests from onPageLoad. It is set true when a next-page request
     * starts and stays true after a page shorter than Constants.PAGECOUNT, which stops further
     * loading. A full page or a failed next-page request sets it back to false.
     */
    private boolean loading = false;
    GetCommunityNewsAsynctask getCommunityNewsAsynctask;
    TextView noNewsTV;
    RelativeLayout progressLayout;
    TextView progressTV;
    String accessToken;
    SharedPreferences sharedpreferences;
    Typeface type, type_bold;
    String userName;
    boolean isShowFilter = false;
    String communityId, communityName;
    /**
     * This is handed to the adapter only at creation, as an empty string. The server time from
     * each response is kept in the task's own currentTime field, and that is what changeData
     * receives.
     */
    String currentTime = "";
    /**
     * This is a 1-based page counter. It is incremented before each next-page request and
     * decremented again if that request fails, so a retry asks for the same page.
     */
    int pageNo = 1;
    NewsList newsListActObj = new NewsList();
    MyMarshMallowPermissions marshMallowPermission;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.vertical_pager_news, container, false);

        // The caller must supply arguments with communityId, which is sent in every request, and
        // communityName, which is used for analytics and the toolbar title.
        Bundle bundle = getArguments();
        communityId = bundle.getString("communityId");
        communityName = bundle.getString("communityName");

        Tracker mTracker = GoogleAnalytics.getInstance(getActivity()).newTracker(Constants.ANALYTICS_ID);
        mTracker.setScreenName(Constants.ANALYTICS_TEST + " VerticalViewPagerNewsList - " + communityName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        marshMallowPermission = new MyMarshMallowPermissions(VerticalViewPagerNewsList.this);

        if (Constants.SHOW_LOG) {
            Log.e(Constants.TAG, "com.civic.civicnews.Fragments - VerticalViewPagerNewsList");
        }

        type = Typeface.createFromAsset(getActivity().getAssets(), "font/Lato-Regular.ttf");
        type_bold = Typeface.createFromAsset(getActivity().getAssets(), "font/Lato-Bold.ttf");

        verticalViewPager = (VerticalViewPager) rootView.findViewById(R.id.verticalViewPager);
        progressLayout = (RelativeLayout) rootView.findViewById(R.id.progressLayout);
        progressTV = (TextView) rootView.findViewById(R.id.progressTV);

        noNewsTV = (TextView) rootView.findViewById(R.id.noNewsTV);

        currentTime = "";

        sharedpreferences = getActivity().getSharedPreferences("HDKumaraswamyPrefs", Context.MODE_PRIVATE);
        // Because of these fallbacks, a request always carries some userName and accessToken even
        // when no user is stored.
        accessToken = sharedpreferences.getString("accessToken", "GUEST9087654312");
        userName = sharedpreferences.getString("username", "GUEST");

        progressTV.setTypeface(type);
        noNewsTV.setTypeface(type);

        isShowFilter = false;

        // The fragment instance and its fields outlive its view, so a recreated view empties the
        // list and resets pageNo to start again from page 1.
        arrNews.clear();
        adapter = new VerticalPagerAdapter(getActivity(), arrNews, currentTime);
        verticalViewPager.setAdapter(adapter);
        pageNo = 1;
        // Only this first-page task is created with showProgressBar true. onPostExecute uses that
        // flag both to hide the overlay and to tell the first request apart from next-page
        // requests.
        getCommunityNewsAsynctask = new GetCommunityNewsAsynctask(getActivity(), true, false);
        getCommunityNewsAsynctask.execute(URLS.CIVIC_NEWS_GET_COMMUNITY_NEWS_URL, "" + pageNo);

        verticalViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        verticalViewPager.setPageTransformer(true, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                int pageWidth = page.getWidth();
                int pageHeight = page.getHeight();

                if (position < -1) { // [-Infinity,-1)
                    // This page is way off-screen above.
                    page.setAlpha(0);
                } else if (position <= 1) { // [-1,1]
                    // Modify the default slide transition to shrink the page as well
                    float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
                    // Pages within one step of the center shrink with distance, down to MIN_SCALE.
                    // For position 0.1, scaleFactor is max(0.75, 0.9) = 0.9, so each margin is 5%
                    // of the page height or width. From distance 0.25 on, scaleFactor stays at
                    // 0.75.
                    float vertMargin = pageHeight * (1 - scaleFactor) / 2;
                    float horzMargin = pageWidth * (1 - scaleFactor) / 2;
                    // A page above the center (negative position) is shifted down and one below is
                    // shifted up, which pulls the shrunken neighbours toward the current page.
                    if (position < 0) {
                        page.setTranslationY(vertMargin - horzMargin / 2);
                    } else {
                        page.setTranslationY(-vertMargin + horzMargin / 2);
                    }

                    // Scale the page down (between MIN_SCALE and 1)
                    page.setScaleX(scaleFactor);
                    // The alpha set below maps scale linearly onto opacity: scale 0.9 gives 0.75 +
                    // 0.15 / 0.25 * 0.25 = 0.9, and scale 0.75 gives MIN_ALPHA.
                    page.setScaleY(scaleFactor);

                    // Fade the page relative to its size.
                    page.setAlpha(MIN_ALPHA +
                            (scaleFactor - MIN_SCALE) /
                                    (1 - MIN_SCALE) * (1 - MIN_ALPHA));

                } else { // (1,+Infinity]
                    // This page is way off-screen below.
                    page.setAlpha(0);
                }
            }
        });

        adapter.setOnPageLoadListener(new VerticalPagerAdapter.OnPageLoadListener() {
            @Override
            public void onPageLoad(int position) {
                // Setting loading before execute means repeated callbacks while the user keeps
                // scrolling start no second request for the same page.
                if (!loading) {
                    loading = true;
                    pageNo++;
                    // showProgressBar false marks this as a next-page request, so no overlay is
                    // shown and on failure onPostExecute rolls pageNo and loading back.
                    getCommunityNewsAsynctask = new GetCommunityNewsAsynctask(getActivity(), false, false);
                    getCommunityNewsAsynctask.execute(URLS.CIVIC_NEWS_GET_COMMUNITY_NEWS_URL, "" + pageNo);
                }
            }
        });

        adapter.setOnPageShareListener(new VerticalPagerAdapter.OnPageShareListener() {
            @Override
            public void onPageShare(int pos) {
                // This goes through shareNews so that the storage permission is checked before the
                // adapter shares.
                shareNews();
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        LandingScreenTemp activity = (LandingScreenTemp) getActivity();
        // getActivity returns null once the fragment is detached, and in that case the toolbar is
        // left alone.
        if (activity != null) {
            activity.changeToolBarTitle(communityName);
            activity.setToolbarVisibility(true);

            // isShowFilter becomes true only after page 1 loads successfully, so the second
            // toolbar icon stays hidden until then.
            if (isShowFilter) {
                activity.toolbarIconsVisibility(false, true, false, false, true);
            } else {
                activity.toolbarIconsVisibility(false, false, false, false, true);
            }

            activity.setDRAWER_POSITION(-1);

            if (LandingScreenTemp.IS_BACK_FROM_LEVEL2 || LandingScreenTemp.IS_BACK_FROM_NOTIFICATION) {
                LandingScreenTemp.IS_BACK_FROM_LEVEL2 = false;
                LandingScreenTemp.IS_BACK_FROM_NOTIFICATION = false;
                activity.changeBurgerMenu(1.0f, 0.0f);
                activity.unlockDrawer();
            }
        }
    }

    public class GetCommunityNewsAsynctask extends AsyncTask<String, Void, String> {

        /**
         * doInBackground writes this on the worker thread and sets it on each of its branches.
         * onPostExecute reads it on the UI thread through getResult.
         */
        protected Constants.ServerResult result;
        JSONObject jObject;
        String JsonResponse = null;
        Context mContext;
        /**
         * After a success this holds the response's currentTime value, and it is what gets passed
         * to adapter.changeData. The fragment field of the same name is not updated.
         */
        String currentTime = "";
        boolean isPullToRefresh = false;

        Boolean showProgressBar;

        GetCommunityNewsAsynctask(Context mContext, boolean showProgressBar, boolean isPullToRefresh) {
            this.mContext = mContext;
            this.showProgressBar = showProgressBar;
            this.isPullToRefresh = isPullToRefresh;
        }

        public Constants.ServerResult getResult() {
            return result;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            if (showProgressBar && !isPullToRefresh) {
                progressLayout.setVisibility(View.VISIBLE);
            }

            // A page-1 load hides the second toolbar icon until onPostExecute shows it again on
            // success.
            if (pageNo == 1) {
                isShowFilter = false;
                LandingScreenTemp activity = (LandingScreenTemp) getActivity();
                if (activity != null) {
                    activity.toolbarIconsVisibility(false, false, false, false, true);
                }
            }
        }

        @Override
        protected String doInBackground(String... params) {
            String message = null;
            boolean isNetworkAvailable = Utils.isConnected(mContext);

            if (isNetworkAvailable == false) {
                result = Constants.ServerResult.NO_NETWORK_CONNECTION;
            } else {
                HashMap<String, String> nameValuePairs = new HashMap<String, String>();
                nameValuePairs.put("userName", userName);
                nameValuePairs.put("accessToken", accessToken);
                // execute must pass the URL as params[0] and the page number as a string in
                // params[1].
                nameValuePairs.put("pageNo", params[1]);
                nameValuePairs.put("communityId", communityId);
                HTTPPostNewRequest msgPostService = new HTTPPostNewRequest(params[0], nameValuePairs);
                String JsonResponse;
                try {
                    if (Constants.SHOW_LOG) {
                        // The access token is left out of the log
                        HashMap<String, String> loggedPairs = new HashMap<String, String>(nameValuePairs);
                        loggedPairs.remove("accessToken");
                        Log.e(Constants.TAG, "GetCommunityNewsAsynctask nameValuePairs: " + loggedPairs);
                    }
                    JsonResponse = msgPostService.ExecPOSTRequest();
                } catch (SocketTimeoutException ste) {
                    if (Constants.SHOW_LOG) {
                        Log.e(Constants.TAG, "GetCommunityNewsAsynctask : timeOutException");
                    }
                    result = Constants.ServerResult.TIME_OUT_ERROR;
                    return message;
                } catch (Exception localException) {
                    if (Constants.SHOW_LOG) {
                        Log.e(Constants.TAG, "GetCommunityNewsAsynctask localException: " + localException.getMessage());
                    }
                    result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                    return message;
                }

                // The list is emptied only after a response has arrived, so a timeout or
                // connection failure leaves the previous items in place.
                arrNews.clear();
                newsListActObj = new NewsList();
                JsonParser parser = new JsonParser(JsonResponse);
                try {
                    if (Constants.SHOW_LOG) {
                        Log.e(Constants.TAG, "GetCommunityNewsAsynctask JsonResponse: " + JsonResponse);
                    }

                    // parserResponseHeader fills the error code and message that are read below.
                    // Code 1 is treated as success and any other code as a server-side error.
                    parser.parserResponseHeader();
                    jObject = new JSONObject(JsonResponse);

                    if (parser.getErrorCode() == 1) {
                        result = Constants.ServerResult.SUCCESS;
                        // This reads the fragment's pageNo from the worker thread; a next-page
                        // request has already incremented it.
                        newsListActObj = parser.parseVerticalNewsFeed(pageNo);
                        arrNews.addAll(newsListActObj.getArrNewsList());
                        // If currentTime is missing, getString throws JSONException after arrNews
                        // has already been filled, and the result is overwritten to
                        // SERVER_CONNECTION_ERROR.
                        currentTime = jObject.getString("currentTime");
                        message = parser.getErrorMessage();
                    } else {
                        if (Constants.SHOW_LOG) {
                            Log.e(Constants.TAG, "GetCommunityNewsAsynctask: Failed");
                        }
                        result = Constants.ServerResult.PHP_ERROR;
                        message = parser.getErrorMessage();
                    }
                } catch (JSONException e) {
                    if (Constants.SHOW_LOG) {
                        Log.e(Constants.TAG, "GetCommunityNewsAsynctask: Couldn't get any data from the url JSON EXCEPTION " + e.getMessage());
                    }
                    result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
                }
            }
            return message;
        }

        protected void onPostExecute(String message) {
            if (showProgressBar) {
                progressLayout.setVisibility(View.GONE);
            }
            // A failed next-page request gives its page back, so the next onPageLoad asks again.
            if (!showProgressBar && getResult() != Constants.ServerResult.SUCCESS) {
                // For example, if a request for page 3 fails, pageNo drops back to 2 and loading
                // becomes false. The next onPageLoad then increments pageNo to 3 and asks again.
                pageNo--;
                loading = false;
            }
            switch (getResult()) {
                case SUCCESS:
                    // Only a successful page-1 load sets isShowFilter and shows the second toolbar
                    // icon, and onResume reuses the flag when the screen returns.
                    if (pageNo == 1) {
                        LandingScreenTemp activity = (LandingScreenTemp) getActivity();
                        if (activity != null) {
                            isShowFilter = true;
                            activity.toolbarIconsVisibility(false, true, false, false, true);
                        }
                    }
                    // An empty page 1 shows the no-news text instead of the pager. An empty later
                    // page goes to the else branch, where size 0 is below any positive PAGECOUNT,
                    // so loading stays true and further loads end.
                    if (arrNews.size() == 0 && pageNo == 1) {
                        noNewsTV.setVisibility(View.VISIBLE);
                        verticalViewPager.setVisibility(View.GONE);
                    } else {
                        noNewsTV.setVisibility(View.GONE);
                        verticalViewPager.setVisibility(View.VISIBLE);
                        adapter.changeData(arrNews, currentTime, newsListActObj.getArrAd());

                        // A page with fewer than PAGECOUNT items is taken as the last one, so
                        // loading stays true and onPageLoad starts nothing more. A full page
                        // reopens loading for the next page.
                        if (arrNews.size() < Constants.PAGECOUNT) {
                            adapter.notifyDataSetChanged();
                            loading = true;
                        } else {
                            loading = false;
                        }
                    }
                    break;
                case NO_NETWORK_CONNECTION:
                    // warningAlertDialog returns the OK view, whose tag is the dialog itself, so
                    // the click listener dismisses that dialog. The other error cases follow the
                    // same pattern.
                    TextView dialogOk = Utils
                            .warningAlertDialog(mContext,
                                    Constants.NO_NETWORK_CONNECTION);
                    dialogOk.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            Dialog d = (Dialog) v.getTag();
                            d.dismiss();
                        }
                    });
                    break;
                case SERVER_CONNECTION_ERROR:
                    TextView dialogOk2 = Utils
                            .warningAlertDialog(mContext,
                                    Constants.SERVER_CONNECTION_ERROR);
                    dialogOk2.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            Dialog d = (Dialog) v.getTag();
                            d.dismiss();
                        }
                    });
                    break;
                case PHP_ERROR:
                    // This server message, compared case-insensitively, logs the user out before
                    // the error dialog is shown.
                    if (message.equalsIgnoreCase("Access Token invalid")) {
                        Utils.logout(getActivity());
                    }
                    TextView dialogOk3 = Utils
                            .warningAlertDialog(mContext, message);
                    dialogOk3.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            Dialog d = (Dialog) v.getTag();
                            d.dismiss();
                        }
                    });
                    break;
                case TIME_OUT_ERROR:
                    TextView dialogOk4 = Utils
                            .warningAlertDialog(mContext,
                                    Constants.TIME_OUT_ERROR);
                    dialogOk4.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            Dialog d = (Dialog) v.getTag();
                            d.dismiss();
                        }
                    });
                    break;
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The task started with the view is cancelled when the view goes. A cancelled AsyncTask
        // does not get onPostExecute, so no dialog or list update arrives for it.
        if (getCommunityNewsAsynctask != null) {
            // Only the task most recently stored in the field is cancelled.
            getCommunityNewsAsynctask.cancel(true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // When the storage permission is granted, the share that was waiting on it runs again.
            // A denial is only logged.
            case MyMarshMallowPermissions.EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE:
                // An empty grantResults array, as when the request is interrupted, is handled like
                // a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    shareNews();
                } else {
                    if (Constants.SHOW_LOG) {
                        Log.e(Constants.TAG, "File Permission not granted");
                    }
                }
                break;
        }
    }

    public void shareNews() {
        // Without the permission, this only requests it and returns. The share then runs from
        // onRequestPermissionsResult once the permission is granted.
        if (!marshMallowPermission.checkPermissionForExternalStorage()) {
            marshMallowPermission.requestPermissionForExternalStorage();
        } else {
            adapter.shareNews();
        }
    }

    public void moveToTop() {
        // This jumps to the first loaded item, which is position 0 of the pager.
        verticalViewPager.setCurrentItem(0);
    }
}
