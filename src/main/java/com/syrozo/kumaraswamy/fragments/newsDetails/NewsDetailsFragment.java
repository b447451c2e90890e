/*
 * Shows one news article inside the NewsDetails activity and lets a logged-in user report it.
 * onCreateView reads the "newsId" argument, binds the views and starts GetNewsDetailsAsynctask.
 * That task posts the user name, access token and newsId on a background thread, then fills
 * newsObj and the static arrNewsImg list. On SUCCESS its onPostExecute calls updateNewsDetails,
 * which fills the header, image strip, body, related news, sponsored ads and the two ad views;
 * other results show the no-permission text or a warning dialog. ReportNewsAsynctask posts the
 * reason typed into reportDialog, and both tasks read the credential fields loaded from shared
 * preferences.
 */
package com.syrozo.kumaraswamy.fragments.newsDetails;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.syrozo.kumaraswamy.NewsDetails;
import com.syrozo.kumaraswamy.R;
import com.syrozo.kumaraswamy.bean.AdBean;
import com.syrozo.kumaraswamy.bean.NewsBean;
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

/**
 * Fragment that must be hosted by the NewsDetails activity, because onResume, the home item, the
 * comment row and the related-news rows cast getActivity() to NewsDetails. Its views stay hidden
 * behind progressLayout until the details task reports a result.
 */
public class NewsDetailsFragment extends Fragment {
	/**
	 * Null until the details task's background step runs. That step first replaces it with an
	 * empty NewsBean and then with the parsed one on success, so every listener that reads it
	 * depends on that load having happened.
	 */
	NewsBean newsObj;
	/**
	 * Static, so one list is shared by every instance of this fragment and by any code that reads
	 * NewsDetailsFragment.arrNewsImg. The details task clears it before parsing and refills it on
	 * success. The thumbnail slots read indexes 1 to 4, while slot 1 shows newsObj.getPath()
	 * instead of index 0.
	 */
	public static ArrayList<String> arrNewsImg = new ArrayList<String>();

	/**
	 * Stays null until the first report is submitted; it is kept in a field so onDestroyView can
	 * cancel it.
	 */
	ReportNewsAsynctask reportNewsTask;
	/**
	 * onCreateView replaces this instance with one built from the attached activity before
	 * anything is executed, so only that second instance ever runs.
	 */
	GetNewsDetailsAsynctask getNewsDetailsAsynctask = new GetNewsDetailsAsynctask(getActivity());

	/**
	 * Root of the article body; it stays GONE until updateNewsDetails makes it visible, so nothing
	 * shows before a successful load.
	 */
	ScrollView scrollView;
	ImageView newsDetailsImg;
	LinearLayout publishedByLayout;
    LinearLayout courtesyLayout;
	LinearLayout reportedAndPublishedByLayout;
	ImageView reportedByImg;
	ImageView publishedByImg;
	ImageView courtesyImg;
	LinearLayout allImageLayout;
	/**
	 * Frames of the six thumbnail slots. The tapped one gets the square_s background and the
	 * others get square, which marks which image is in the large view.
	 */
	RelativeLayout refImgLayout1;
	RelativeLayout refImgLayout2;
	RelativeLayout refImgLayout3;
	RelativeLayout refImgLayout4;
	RelativeLayout refImgLayout5;
	RelativeLayout refImgLayout6;
	/**
	 * Thumbnail images inside the matching refImgLayout frames; img6 sits in the slot that carries
	 * the "+N" count.
	 */
	ImageView img1;
	ImageView img2;
	ImageView img3;
	ImageView img4;
	ImageView img5;
	ImageView img6;
	/**
	 * Shows "+N", where N is the number of images beyond five, only when the list holds more than
	 * five entries.
	 */
	TextView imgCountTV;
	TextView categoryTypeTV;
	TextView authorNameTV;
	TextView publishedByTV;
	TextView newsTV;
	TextView newsDateTV;
	TextView newsTopicTV;
	TextView news_detailsTV;
    TextView courtesyNameTV;
	TextView viewsCountTV;
	TextView commentCountTV;
	TextView reportTV;
	LinearLayout viewsLayout;
	LinearLayout commentLayout;
	LinearLayout reportNewsLayout;
	TextView relatedNewsTV;
	TextView sponsoredTV;
	LinearLayout relatedNewsLayout;
	LinearLayout allRelatedNewsLayout;
	LinearLayout sponsoredAdsLayout;
	LinearLayout allSponsoredAdsLayout;
	/**
	 * Overlay that both tasks show in onPreExecute and hide again at the start of onPostExecute.
	 */
	RelativeLayout progressLayout;
	TextView progressTV;
	/**
	 * Filled with the server message and shown only when the details request returns error code
	 * 100.
	 */
	TextView noPermissionTV;
    /**
     * System layout inflater used for the related-news rows, the sponsored-ad rows and the two ad
     * views, all inflated without a parent.
     */
    LayoutInflater inflaterCustom;

	/**
	 * Views of the ad inflated by showNativeAd, filled from the second entry of
	 * newsObj.getArrAd().
	 */
	LinearLayout native_ad_unit;
	TextView nativeAdTitle;
	ImageView nativeAdIcon;
	ImageView nativeAdMedia;
	TextView nativeAdSocialContext;
	TextView nativeAdBody;
	Button nativeAdCallToAction;
	LinearLayout nativeAdContainer;

	/**
	 * Views of the ad inflated by showBannerAd, filled from the first entry of newsObj.getArrAd().
	 */
	LinearLayout bannerAdContainer;
    ImageView logo;
    TextView bannerHeadingTV;
    TextView bannerDescTV;
    TextView actionBtn;

	/**
	 * Scratch references reused by both row loops for each inflated row; after a loop they point
	 * only at the last row built.
	 */
	CardView relatedNews1CV;
	LinearLayout relatedNews1Layout;
	ImageView relatedNews1Img;
	TextView relatedNews1HeaderTV;
	TextView relatedNews1DateTV;
	TextView relatedNews1CategoryTV;
	/**
	 * Taken from the arguments in onCreateView; it is sent by the details task, by the report task
	 * and to the comment fragment.
	 */
	String newsId;
	/**
	 * Loaded from shared preferences with guest defaults, then reloaded when the report row is
	 * tapped. Both tasks read them from their background threads.
	 */
	String accessToken, userName, fullName;
	/**
	 * Time of the last accepted share tap, on the elapsedRealtime clock.
	 */
	private long mLastClickTime = 0;
	/**
	 * Created in onCreateView before findViewById runs, because findViewById applies them to the
	 * text views as it binds them.
	 */
	Typeface type, type_bold;
	/**
	 * Drives the share item's visibility in onPrepareOptionsMenu. It is true only after a SUCCESS
	 * result.
	 */
	boolean isNewsSuccess = false;
	/**
	 * Index passed to the image viewer; the thumbnail taps set it to the index they display.
	 */
	int selectedImgPos = 0;

	SharedPreferences sharedpreferences;
	boolean loggedInFlag;
	Menu menu;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Passes false for attaching because the fragment manager adds the returned view to the
		// container itself.
		View rootView = inflater.inflate(R.layout.news_list_item, container,
				false);
		// Needs an arguments bundle holding "newsId"; getArguments() returns null when none was
		// set, and this call would then throw.
		newsId = getArguments().getString("newsId");

		//GA
		Tracker mTracker1=
        GoogleAnalytics.getInstance(getActivity()).newTracker(Constants.ANALYTICS_ID);
        mTracker1.setScreenName(Constants.ANALYTICS_TEST+" NewsDetailsFragment");
        mTracker1.send(new HitBuilders.ScreenViewBuilder().build());

		if (Constants.SHOW_LOG)
			Log.e(Constants.TAG, Constants.APP_PACKAGE_NAME +"- NewsDetailsFragment");

		// Without this, the fragment manager would not call onCreateOptionsMenu or
		// onPrepareOptionsMenu, and the share item would never appear.
		setHasOptionsMenu(true);
		// These must run before findViewById; otherwise setTypeface would receive null and the
		// views would keep the default font.
		type = Typeface.createFromAsset(getActivity().getAssets(),
				"font/Lato-Regular.ttf");
		type_bold = Typeface.createFromAsset(getActivity().getAssets(),
				"font/Lato-Bold.ttf");
        // The same inflater is reused for every row and ad view built later.
        inflaterCustom = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Must run before the task is executed below, because AsyncTask.execute calls onPreExecute
		// on this thread at once, and it shows progressLayout.
		findViewById(rootView);
		// The article's toolbar share and report act on the article underneath, so they stay
		// hidden while this fragment is shown, as in NewsReview.
		View toolbar = getActivity().findViewById(R.id.toolbar);
		toolbar.findViewById(R.id.action_report).setVisibility(View.GONE);
		toolbar.findViewById(R.id.action_share).setVisibility(View.GONE);

		// If a key is missing, the defaults act as guest values; loggedInFlag false makes the
		// report row ask for login instead.
		sharedpreferences = getActivity().getSharedPreferences(
				"HDKumaraswamyPrefs", Context.MODE_PRIVATE);
		accessToken = sharedpreferences.getString(
				"accessToken",
				"GUEST9087654312");
		userName = sharedpreferences.getString("username",
				"GUEST");
		fullName = sharedpreferences.getString("fullName",
				"GUEST");
		loggedInFlag = sharedpreferences.getBoolean(
				"loggedIn",
				false);
		// Resets the viewer position for the new view, so it starts on the first image.
		selectedImgPos = 0;

		// Started only after the credential fields are loaded above, since doInBackground reads
		// userName, accessToken and newsId from this fragment.
		getNewsDetailsAsynctask = new GetNewsDetailsAsynctask(getActivity());
		getNewsDetailsAsynctask
				.execute(new String[] { URLS.CIVIC_NEWS_GET_COMMUNITY_NEWS_DETAILS_URL });
		// Hides the body and the no-permission text until onPostExecute decides which of them to
		// show.
		scrollView.setVisibility(View.GONE);
		noPermissionTV.setVisibility(View.GONE);

		// Opens the image viewer at selectedImgPos with request code 11006, but only when the main
		// image path is neither null, "" nor the text "null".
		newsDetailsImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (newsObj.getPath() != null && !newsObj.getPath().equals("")
						&& !newsObj.getPath().equalsIgnoreCase("null")) {
					Activity_Start.imageDetailsViewPager(getActivity(),
							selectedImgPos, 11006);
				}
			}
		});

		// Hands this article's id to the activity to switch to the comment fragment; the true flag
		// is passed as it stands.
		commentLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((NewsDetails) getActivity()).changeToCommentFragment(newsId,
						true);
			}
		});

		// Re-reads the credentials at tap time, so a login done since the view was created is used
		// by the report request. A guest instead gets the login prompt, with AC_NO_CLEAR passed
		// along.
		reportNewsLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				accessToken = sharedpreferences.getString(
						"accessToken",
						"GUEST9087654312");
				userName = sharedpreferences.getString("username",
						"GUEST");
				fullName = sharedpreferences.getString("fullName",
						"GUEST");
				loggedInFlag = sharedpreferences.getBoolean(
						"loggedIn",
						false);
				if (loggedInFlag) {
					reportDialog();
				} else {
					Utils.loginAlertDialog(getActivity(),
							Constants.AC_NO_CLEAR, type, type_bold);
				}
			}
		});

		// Slot 1 loads newsObj.getPath() into the large view rather than arrNewsImg.get(0), then
		// marks slot 1 as selected and clears the marks on slots 2 to 5.
		refImgLayout1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectedImgPos = 0;
				Picasso.with(getActivity())
						.load(URLS.IMAGE_BASE_URL + newsObj.getPath())
						.placeholder(R.mipmap.ic_empty_large)
						.error(R.mipmap.ic_empty_large).into(newsDetailsImg);
				if (Constants.SHOW_LOG)
					Log.e(Constants.TAG, "refImgLayout1 OnClick");
				refImgLayout1.setBackgroundResource(R.mipmap.square_s);
				refImgLayout2.setBackgroundResource(R.mipmap.square);
				refImgLayout3.setBackgroundResource(R.mipmap.square);
				refImgLayout4.setBackgroundResource(R.mipmap.square);
				refImgLayout5.setBackgroundResource(R.mipmap.square);
			}
		});

		// Reads arrNewsImg.get(1), so the list must hold at least two entries when this slot is
		// tapped. updateNewsDetails makes this slot visible only in that case.
		refImgLayout2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectedImgPos = 1;
				Picasso.with(getActivity())
						.load(URLS.IMAGE_BASE_URL
								+ NewsDetailsFragment.arrNewsImg.get(1))
						.placeholder(R.mipmap.ic_empty_large)
						.error(R.mipmap.ic_empty_large).into(newsDetailsImg);
				if (Constants.SHOW_LOG)
					Log.e(Constants.TAG, "refImgLayout2 OnClick");
				refImgLayout2.setBackgroundResource(R.mipmap.square_s);
				refImgLayout1.setBackgroundResource(R.mipmap.square);
				refImgLayout3.setBackgroundResource(R.mipmap.square);
				refImgLayout4.setBackgroundResource(R.mipmap.square);
				refImgLayout5.setBackgroundResource(R.mipmap.square);
			}
		});

		// Reads index 2; it follows the same pattern as slot 2, with this slot marked as selected.
		refImgLayout3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectedImgPos = 2;
				Picasso.with(getActivity())
						.load(URLS.IMAGE_BASE_URL
								+ NewsDetailsFragment.arrNewsImg.get(2))
						.placeholder(R.mipmap.ic_empty_large)
						.error(R.mipmap.ic_empty_large).into(newsDetailsImg);
				if (Constants.SHOW_LOG)
					Log.e(Constants.TAG, "refImgLayout3 OnClick");
				refImgLayout3.setBackgroundResource(R.mipmap.square_s);
				refImgLayout2.setBackgroundResource(R.mipmap.square);
				refImgLayout1.setBackgroundResource(R.mipmap.square);
				refImgLayout4.setBackgroundResource(R.mipmap.square);
				refImgLayout5.setBackgroundResource(R.mipmap.square);
			}
		});

		// Reads index 3; it follows the same pattern, with slot 4 marked as selected.
		refImgLayout4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectedImgPos = 3;
				Picasso.with(getActivity())
						.load(URLS.IMAGE_BASE_URL
								+ NewsDetailsFragment.arrNewsImg.get(3))
						.placeholder(R.mipmap.ic_empty_large)
						.error(R.mipmap.ic_empty_large).into(newsDetailsImg);
				if (Constants.SHOW_LOG)
					Log.e(Constants.TAG, "refImgLayout4 OnClick");
				refImgLayout4.setBackgroundResource(R.mipmap.square_s);
				refImgLayout2.setBackgroundResource(R.mipmap.square);
				refImgLayout3.setBackgroundResource(R.mipmap.square);
				refImgLayout1.setBackgroundResource(R.mipmap.square);
				refImgLayout5.setBackgroundResource(R.mipmap.square);
			}
		});

		// Reads index 4; updateNewsDetails shows this slot only when the list holds exactly five
		// entries.
		refImgLayout5.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectedImgPos = 4;
				Picasso.with(getActivity())
						.load(URLS.IMAGE_BASE_URL
								+ NewsDetailsFragment.arrNewsImg.get(4))
						.placeholder(R.mipmap.ic_empty_large)
						.error(R.mipmap.ic_empty_large).into(newsDetailsImg);
				if (Constants.SHOW_LOG)
					Log.e(Constants.TAG, "refImgLayout5 OnClick");
				refImgLayout5.setBackgroundResource(R.mipmap.square_s);
				refImgLayout2.setBackgroundResource(R.mipmap.square);
				refImgLayout3.setBackgroundResource(R.mipmap.square);
				refImgLayout4.setBackgroundResource(R.mipmap.square);
				refImgLayout1.setBackgroundResource(R.mipmap.square);
			}
		});

		// The "+N" slot shows index 4 when there are more than five images. Tapping it does not
		// swap the large image; it opens the viewer at position 4, under the same path check as
		// the large image.
		refImgLayout6.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectedImgPos = 4;
				if (newsObj.getPath() != null && !newsObj.getPath().equals("")
						&& !newsObj.getPath().equalsIgnoreCase("null")) {
					Activity_Start.imageDetailsViewPager(getActivity(),
							selectedImgPos, 11006);
				}
			}
		});

		return rootView;
	}

	/**
	 * Clears the activity's toolbar title each time the fragment resumes.
	 */
	@Override
	public void onResume() {
		super.onResume();
		((NewsDetails) getActivity()).changeToolBarTitle("");
	}

	@Override
	public void onDestroyView() {
		// cancel(true) interrupts the background work. Once a task is cancelled, AsyncTask calls
		// onCancelled instead of onPostExecute, so no view is touched after the view goes.
		if (getNewsDetailsAsynctask != null)
			getNewsDetailsAsynctask.cancel(true);
		if (reportNewsTask != null)
			reportNewsTask.cancel(true);
		// Both tasks are cancelled before the view is released, while the view fields they touch
		// are still bound.
		super.onDestroyView();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The menu is stored in a field, but visibility is decided by onPrepareOptionsMenu.
		inflater.inflate(R.menu.news_details_menu, menu);
		this.menu = menu;
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Returns true for every item, including unknown ones, so the selection is reported as
		// handled.
		switch (item.getItemId()) {
		case android.R.id.home:
			NewsDetails newsDetailsObj = (NewsDetails) getActivity();
			newsDetailsObj.onToolbarPressed();
			break;

		case R.id.action_share:
			// Taps that come within Constants.clickWaitingTime of the last accepted tap are
			// ignored. For example, with a wait of 1000, taps at 5000 and 5600 share once, and a
			// tap at 6100 shares again.
			if (SystemClock.elapsedRealtime() - mLastClickTime < Constants.clickWaitingTime) {

			} else {
				mLastClickTime = SystemClock.elapsedRealtime();
				// Uses newsObj, which exists only after a load; the share item is visible only
				// after a SUCCESS result.
				Utils.shareNews(getActivity(), newsObj.getNewsId(),
						newsObj.getHeading());
			}
			break;

		default:
			break;
		}
		return true;
	}

	/* Shows the share item only once the news has loaded */
	@SuppressWarnings("deprecation")
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// The details task calls invalidateOptionsMenu in onPostExecute, so this runs again and
		// picks up the new isNewsSuccess value.
		super.onPrepareOptionsMenu(menu);

		if (isNewsSuccess)
			menu.findItem(R.id.action_share).setVisible(true);
		else
			menu.findItem(R.id.action_share).setVisible(false);
	}

	/**
	 * Binds the fixed views of news_list_item and applies the typefaces. The row views and ad
	 * views are bound later, each time they are inflated.
	 */
	public void findViewById(View rootView) {
		scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);
		newsDetailsImg = (ImageView) rootView.findViewById(R.id.newsDetailsImg);
		publishedByLayout = (LinearLayout) rootView
				.findViewById(R.id.publishedByLayout);
        courtesyLayout = (LinearLayout) rootView
                .findViewById(R.id.courtesyLayout);
		reportedAndPublishedByLayout = (LinearLayout) rootView
				.findViewById(R.id.reportedAndPublishedByLayout);
		reportedByImg = (ImageView) rootView.findViewById(R.id.reportedByImg);
		publishedByImg = (ImageView) rootView.findViewById(R.id.publishedByImg);
		courtesyImg = (ImageView) rootView.findViewById(R.id.courtesyImg);
		img1 = (ImageView) rootView.findViewById(R.id.img1);
		img2 = (ImageView) rootView.findViewById(R.id.img2);
		img3 = (ImageView) rootView.findViewById(R.id.img3);
		img4 = (ImageView) rootView.findViewById(R.id.img4);
		img5 = (ImageView) rootView.findViewById(R.id.img5);
		img6 = (ImageView) rootView.findViewById(R.id.img6);
		imgCountTV = (TextView) rootView.findViewById(R.id.imgCountTV);
		imgCountTV.setTypeface(type_bold);
		allImageLayout = (LinearLayout) rootView
				.findViewById(R.id.allImageLayout);
		refImgLayout1 = (RelativeLayout) rootView
				.findViewById(R.id.refImgLayout1);
		refImgLayout2 = (RelativeLayout) rootView
				.findViewById(R.id.refImgLayout2);
		refImgLayout3 = (RelativeLayout) rootView
				.findViewById(R.id.refImgLayout3);
		refImgLayout4 = (RelativeLayout) rootView
				.findViewById(R.id.refImgLayout4);
		refImgLayout5 = (RelativeLayout) rootView
				.findViewById(R.id.refImgLayout5);
		refImgLayout6 = (RelativeLayout) rootView
				.findViewById(R.id.refImgLayout6);
		categoryTypeTV = (TextView) rootView.findViewById(R.id.categoryTypeTV);
		categoryTypeTV.setTypeface(type);
		authorNameTV = (TextView) rootView.findViewById(R.id.authorNameTV);
		authorNameTV.setTypeface(type);
		publishedByTV = (TextView) rootView.findViewById(R.id.publishedByTV);
		publishedByTV.setTypeface(type);
		newsTV = (TextView) rootView.findViewById(R.id.newsTV);
		newsTV.setTypeface(type_bold);
		newsDateTV = (TextView) rootView.findViewById(R.id.newsDetailsDateTV);
		newsDateTV.setTypeface(type);
		newsTopicTV = (TextView) rootView.findViewById(R.id.newsTopicTV);
		newsTopicTV.setTypeface(type_bold);
		news_detailsTV = (TextView) rootView.findViewById(R.id.news_detailsTV);
		news_detailsTV.setTypeface(type);
        courtesyNameTV = (TextView) rootView.findViewById(R.id.courtesyNameTV);
        courtesyNameTV.setTypeface(type);
		viewsCountTV = (TextView) rootView.findViewById(R.id.viewsCountTV);
		viewsCountTV.setTypeface(type_bold);
		commentCountTV = (TextView) rootView
				.findViewById(R.id.commentCountTV);
		commentCountTV.setTypeface(type_bold);
		reportTV = (TextView) rootView.findViewById(R.id.reportTV);
		reportTV.setTypeface(type_bold);
		viewsLayout = (LinearLayout) rootView.findViewById(R.id.viewsLayout);
		commentLayout = (LinearLayout) rootView
				.findViewById(R.id.commentLayout);
		reportNewsLayout = (LinearLayout) rootView
				.findViewById(R.id.reportNewsLayout);
		relatedNewsTV = (TextView) rootView.findViewById(R.id.relatedNewsTV);
		relatedNewsTV.setTypeface(type_bold);
		sponsoredTV = (TextView) rootView.findViewById(R.id.sponsoredTV);
		sponsoredTV.setTypeface(type_bold);
		relatedNewsLayout = (LinearLayout) rootView
				.findViewById(R.id.relatedNewsLayout);
		allRelatedNewsLayout = (LinearLayout) rootView
				.findViewById(R.id.allRelatedNewsLayout);
		sponsoredAdsLayout = (LinearLayout) rootView.findViewById(R.id.sponsoredAdsLayout);
		allSponsoredAdsLayout = (LinearLayout) rootView.findViewById(R.id.allSponsoredAdsLayout);
		progressLayout = (RelativeLayout) rootView
				.findViewById(R.id.progressLayout);
		progressTV = (TextView) rootView.findViewById(R.id.progressTV);
		progressTV.setTypeface(type);
		noPermissionTV = (TextView) rootView.findViewById(R.id.noPermissionTV);
		noPermissionTV.setTypeface(type);

		nativeAdContainer = (LinearLayout)rootView.findViewById(R.id.native_ad_container);
        bannerAdContainer = (LinearLayout)rootView.findViewById(R.id.banner_container);
	}

	/**
	 * Called only from the details task's SUCCESS branch, so newsObj and arrNewsImg hold the
	 * parsed article.
	 */
	public void updateNewsDetails() {
		scrollView.setVisibility(View.VISIBLE);

		// Each call appends a new ad view to its container without removing earlier ones.
		showNativeAd();
        showBannerAd();

		// The heading and the two descriptions are rendered as HTML, so tags in the server text
		// become styling.
		newsTV.setText(Html.fromHtml(newsObj.getHeading2()));
		// Concatenating with getText turns the label into a plain String, so any styling in the
		// resource is dropped.
		authorNameTV.setText(getText(R.string.reportedBy)+newsObj.getUploadedBy());
		viewsCountTV.setText(newsObj.getViewsStr());

		commentCountTV.setText(newsObj.getCommentsCountStr());

		// Calls equals on the category, so it expects a non-null string; "", "null" and "Not Set"
		// all hide the label.
		if (!newsObj.getCategoryName().equals("")
				&& !newsObj.getCategoryName().equalsIgnoreCase("null")
				&& !newsObj.getCategoryName().equalsIgnoreCase("Not Set")) {
			categoryTypeTV.setVisibility(View.VISIBLE);
			categoryTypeTV.setText(newsObj.getCategoryName());
		} else
			categoryTypeTV.setVisibility(View.GONE);

		// Hides the whole "edited by" row when no publisher is given.
		if (!newsObj.getPublishedBy().equals("")
				&& !newsObj.getPublishedBy().equalsIgnoreCase("null")) {
			publishedByLayout.setVisibility(View.VISIBLE);
			publishedByTV.setText(getText(R.string.editedBy)
					+ newsObj.getPublishedBy());
		} else
			publishedByLayout.setVisibility(View.GONE);

		// A missing reporter picture falls back to default_pic, both for an absent path and for a
		// failed load.
		if (newsObj.getReportedByPic() != null
				&& !newsObj.getReportedByPic().equals("")
				&& !newsObj.getReportedByPic().equalsIgnoreCase("null"))
			Picasso.with(getActivity())
					.load(URLS.IMAGE_BASE_URL + newsObj.getReportedByPic())
					.placeholder(R.mipmap.default_pic)
					.error(R.mipmap.default_pic).into(reportedByImg);
		else
			reportedByImg.setImageResource(R.mipmap.default_pic);

		if (newsObj.getPublishedByPic() != null
				&& !newsObj.getPublishedByPic().equals("")
				&& !newsObj.getPublishedByPic().equalsIgnoreCase("null"))
			Picasso.with(getActivity())
					.load(URLS.IMAGE_BASE_URL + newsObj.getPublishedByPic())
					.placeholder(R.mipmap.default_pic)
					.error(R.mipmap.default_pic).into(publishedByImg);
		else
			publishedByImg.setImageResource(R.mipmap.default_pic);

		// The path is trimmed here, so an all-blank path shows the ic_empty image. A valid path
		// fills both the large view and the first thumbnail.
		if (newsObj.getPath() != null && !newsObj.getPath().trim().equals("")
				&& !newsObj.getPath().equalsIgnoreCase("null")) {
			Picasso.with(getActivity())
					.load(URLS.IMAGE_BASE_URL + newsObj.getPath())
					.placeholder(R.mipmap.ic_empty_large)
					.error(R.mipmap.ic_empty_large).into(newsDetailsImg);
			Picasso.with(getActivity())
					.load(URLS.IMAGE_BASE_URL + newsObj.getPath())
					.placeholder(R.mipmap.ic_empty).error(R.mipmap.ic_empty)
					.into(img1);
		} else
			newsDetailsImg.setImageResource(R.mipmap.ic_empty);

        // The courtesy row is hidden for every article.
        courtesyLayout.setVisibility(View.GONE);
		// Chooses the thumbnail layout by list size. Sizes 0 and 1 hide the strip. Sizes 2 to 5
		// show slots 2 up to the size, one slot per index from 1. Above 5, slots 2 to 4 show
		// indexes 1 to 3, slot 6 shows index 4, and a count is added. Each slot is hidden on its
		// own when its entry is null, "null" or "".
		switch (NewsDetailsFragment.arrNewsImg.size()) {
		case 0:
			allImageLayout.setVisibility(View.GONE);
			break;
		case 1:
			allImageLayout.setVisibility(View.GONE);
			break;
		case 2:
			// With two images, only slot 2 changes; slot 1 keeps whatever visibility the layout
			// gives it.
			allImageLayout.setVisibility(View.VISIBLE);
			if (NewsDetailsFragment.arrNewsImg.get(1) != null
					&& !NewsDetailsFragment.arrNewsImg.get(1)
							.equalsIgnoreCase("null")
					&& !NewsDetailsFragment.arrNewsImg.get(1).equals("")) {
				refImgLayout2.setVisibility(View.VISIBLE);

				Picasso.with(getActivity())
						.load(URLS.IMAGE_BASE_URL
								+ NewsDetailsFragment.arrNewsImg.get(1))
						.placeholder(R.mipmap.ic_empty)
						.error(R.mipmap.ic_empty).into(img2);
			} else
				refImgLayout2.setVisibility(View.GONE);
			break;
		case 3:
			// With three images, indexes 1 and 2 fill slots 2 and 3.
			allImageLayout.setVisibility(View.VISIBLE);
			if (NewsDetailsFragment.arrNewsImg.get(1) != null
					&& !NewsDetailsFragment.arrNewsImg.get(1)
							.equalsIgnoreCase("null")
					&& !NewsDetailsFragment.arrNewsImg.get(1).equals("")) {
				refImgLayout2.setVisibility(View.VISIBLE);
				Picasso.with(getActivity())
						.load(URLS.IMAGE_BASE_URL
								+ NewsDetailsFragment.arrNewsImg.get(1))
						.placeholder(R.mipmap.ic_empty)
						.error(R.mipmap.ic_empty).into(img2);
			} else
				refImgLayout2.setVisibility(View.GONE);

			if (NewsDetailsFragment.arrNewsImg.get(2) != null
					&& !NewsDetailsFragment.arrNewsImg.get(2)
							.equalsIgnoreCase("null")
					&& !NewsDetailsFragment.arrNewsImg.get(2).equals("")) {
				refImgLayout3.setVisibility(View.VISIBLE);
				Picasso.with(getActivity())
						.load(URLS.IMAGE_BASE_URL
								+ NewsDetailsFragment.arrNewsImg.get(2))
						.placeholder(R.mipmap.ic_empty)
						.error(R.mipmap.ic_empty).into(img3);
			} else
				refImgLayout3.setVisibility(View.GONE);
			break;
		case 4:
			// With four images, indexes 1 to 3 fill slots 2 to 4.
			allImageLayout.setVisibility(View.VISIBLE);
			if (NewsDetailsFragment.arrNewsImg.get(1) != null
					&& !NewsDetailsFragment.arrNewsImg.get(1)
							.equalsIgnoreCase("null")
					&& !NewsDetailsFragment.arrNewsImg.get(1).equals("")) {
				refImgLayout2.setVisibility(View.VISIBLE);
				Picasso.with(getActivity())
						.load(URLS.IMAGE_BASE_URL
								+ NewsDetailsFragment.arrNewsImg.get(1))
						.placeholder(R.mipmap.ic_empty)
						.error(R.mipmap.ic_empty).into(img2);
			} else
				refImgLayout2.setVisibility(View.GONE);

			if (NewsDetailsFragment.arrNewsImg.get(2) != null
					&& !NewsDetailsFragment.arrNewsImg.get(2)
							.equalsIgnoreCase("null")
					&& !NewsDetailsFragment.arrNewsImg.get(2).equals("")) {
				refImgLayout3.setVisibility(View.VISIBLE);
				Picasso.with(getActivity())
						.load(URLS.IMAGE_BASE_URL
								+ NewsDetailsFragment.arrNewsImg.get(2))
						.placeholder(R.mipmap.ic_empty)
						.error(R.mipmap.ic_empty).into(img3);
			} else
				refImgLayout3.setVisibility(View.GONE);

			if (NewsDetailsFragment.arrNewsImg.get(3) != null
					&& !NewsDetailsFragment.arrNewsImg.get(3)
							.equalsIgnoreCase("null")
					&& !NewsDetailsFragment.arrNewsImg.get(3).equals("")) {
				refImgLayout4.setVisibility(View.VISIBLE);
				Picasso.with(getActivity())
						.load(URLS.IMAGE_BASE_URL
								+ NewsDetailsFragment.arrNewsImg.get(3))
						.placeholder(R.mipmap.ic_empty)
						.error(R.mipmap.ic_empty).into(img4);
			} else
				refImgLayout4.setVisibility(View.GONE);
			break;
		case 5:
			// With five images, indexes 1 to 4 fill slots 2 to 5; slot 6 and the count are left as
			// the layout sets them.
			allImageLayout.setVisibility(View.VISIBLE);
			if (NewsDetailsFragment.arrNewsImg.get(1) != null
					&& !NewsDetailsFragment.arrNewsImg.get(1)
							.equalsIgnoreCase("null")
					&& !NewsDetailsFragment.arrNewsImg.get(1).equals("")) {
				refImgLayout2.setVisibility(View.VISIBLE);
				Picasso.with(getActivity())
						.load(URLS.IMAGE_BASE_URL
								+ NewsDetailsFragment.arrNewsImg.get(1))
						.placeholder(R.mipmap.ic_empty)
						.error(R.mipmap.ic_empty).into(img2);
			} else
				refImgLayout2.setVisibility(View.GONE);

			if (NewsDetailsFragment.arrNewsImg.get(2) != null
					&& !NewsDetailsFragment.arrNewsImg.get(2)
							.equalsIgnoreCase("null")
					&& !NewsDetailsFragment.arrNewsImg.get(2).equals("")) {
				refImgLayout3.setVisibility(View.VISIBLE);
				Picasso.with(getActivity())
						.load(URLS.IMAGE_BASE_URL
								+ NewsDetailsFragment.arrNewsImg.get(2))
						.placeholder(R.mipmap.ic_empty)
						.error(R.mipmap.ic_empty).into(img3);
			} else
				refImgLayout3.setVisibility(View.GONE);

			if (NewsDetailsFragment.arrNewsImg.get(3) != null
					&& !NewsDetailsFragment.arrNewsImg.get(3)
							.equalsIgnoreCase("null")
					&& !NewsDetailsFragment.arrNewsImg.get(3).equals("")) {
				refImgLayout4.setVisibility(View.VISIBLE);
				Picasso.with(getActivity())
						.load(URLS.IMAGE_BASE_URL
								+ NewsDetailsFragment.arrNewsImg.get(3))
						.placeholder(R.mipmap.ic_empty)
						.error(R.mipmap.ic_empty).into(img4);
			} else
				refImgLayout4.setVisibility(View.GONE);

			if (NewsDetailsFragment.arrNewsImg.get(4) != null
					&& !NewsDetailsFragment.arrNewsImg.get(4)
							.equalsIgnoreCase("null")
					&& !NewsDetailsFragment.arrNewsImg.get(4).equals("")) {
				refImgLayout5.setVisibility(View.VISIBLE);
				Picasso.with(getActivity())
						.load(URLS.IMAGE_BASE_URL
								+ NewsDetailsFragment.arrNewsImg.get(4))
						.placeholder(R.mipmap.ic_empty)
						.error(R.mipmap.ic_empty).into(img5);
			} else
				refImgLayout5.setVisibility(View.GONE);
			break;
		default:
			// Reached for any size above five; it reads indexes 1 to 4, which all exist at that
			// size.
			if (NewsDetailsFragment.arrNewsImg.get(1) != null
					&& !NewsDetailsFragment.arrNewsImg.get(1)
							.equalsIgnoreCase("null")
					&& !NewsDetailsFragment.arrNewsImg.get(1).equals("")) {
				refImgLayout2.setVisibility(View.VISIBLE);
				Picasso.with(getActivity())
						.load(URLS.IMAGE_BASE_URL
								+ NewsDetailsFragment.arrNewsImg.get(1))
						.placeholder(R.mipmap.ic_empty)
						.error(R.mipmap.ic_empty).into(img2);
			} else
				refImgLayout2.setVisibility(View.GONE);

			if (NewsDetailsFragment.arrNewsImg.get(2) != null
					&& !NewsDetailsFragment.arrNewsImg.get(2)
							.equalsIgnoreCase("null")
					&& !NewsDetailsFragment.arrNewsImg.get(2).equals("")) {
				refImgLayout3.setVisibility(View.VISIBLE);
				Picasso.with(getActivity())
						.load(URLS.IMAGE_BASE_URL
								+ NewsDetailsFragment.arrNewsImg.get(2))
						.placeholder(R.mipmap.ic_empty)
						.error(R.mipmap.ic_empty).into(img3);
			} else
				refImgLayout3.setVisibility(View.GONE);

			if (arrNewsImg.get(3) != null
					&& !arrNewsImg.get(3).equalsIgnoreCase("null")
					&& !arrNewsImg.get(3).equals("")) {
				refImgLayout4.setVisibility(View.VISIBLE);
				Picasso.with(getActivity())
						.load(URLS.IMAGE_BASE_URL
								+ NewsDetailsFragment.arrNewsImg.get(3))
						.placeholder(R.mipmap.ic_empty)
						.error(R.mipmap.ic_empty).into(img4);
			} else
				refImgLayout4.setVisibility(View.GONE);

			// the fifth slot shows the fifth image under the "+N" count
			refImgLayout5.setVisibility(View.GONE);
			// In this case the image at index 4 goes into refImgLayout6, whose tap opens the
			// viewer rather than swapping the large image.
			if (arrNewsImg.get(4) != null
					&& !arrNewsImg.get(4).equalsIgnoreCase("null")
					&& !arrNewsImg.get(4).equals("")) {
				refImgLayout6.setVisibility(View.VISIBLE);
				Picasso.with(getActivity())
						.load(URLS.IMAGE_BASE_URL
								+ NewsDetailsFragment.arrNewsImg.get(4))
						.placeholder(R.mipmap.ic_empty)
						.error(R.mipmap.ic_empty).into(img6);
			} else
				refImgLayout6.setVisibility(View.GONE);
			// Counts the images beyond the first five. For example, 8 entries give "+" + (8 - 5),
			// which reads "+3".
			imgCountTV
					.setText("+" + (NewsDetailsFragment.arrNewsImg.size() - 5));
			break;
		}

		newsTopicTV.setText(Html.fromHtml(newsObj.getShortDecription()));
		// An empty description hides the body text view; this method contains no branch that shows
		// it again.
		if (!newsObj.getDescription().equalsIgnoreCase("null")
				&& !newsObj.getDescription().equals(""))
			news_detailsTV.setText(Html.fromHtml(newsObj.getDescription()));
		else
			news_detailsTV.setVisibility(View.GONE);

		// parseDate runs twice; when it returns null, the date shows as "N/A".
		newsDateTV
				.setText(Utils.parseDate(newsObj.getUploadDate()) == null ? "N/A"
						: Utils.parseDate(newsObj.getUploadDate()));
		// Rows are rebuilt after the header, so both lists reflect the newsObj just parsed.
		updateRelatedNews();
		updateSponsoredAds();
	}

	/**
	 * Rebuilds one row per related item. The row list is emptied first so a repeat call does not
	 * duplicate rows, and the section header is hidden when there are none.
	 */
	public void updateRelatedNews() {
		if (newsObj.getArrRelatedNews().size() == 0) {
			relatedNewsLayout.setVisibility(View.GONE);
		} else {
			relatedNewsLayout.setVisibility(View.VISIBLE);
		}
		allRelatedNewsLayout.removeAllViews();
		int relatedNewsSize = newsObj.getArrRelatedNews().size();
		for (int i = 0; i < relatedNewsSize; i++) {

			// Inflated without a parent; addView at the end of the loop attaches it.
			View convertView = inflaterCustom.inflate(
					R.layout.related_news_list_item, null);

			relatedNews1CV = (CardView) convertView
					.findViewById(R.id.relatedNews1CV);
			relatedNews1Layout = (LinearLayout) convertView
					.findViewById(R.id.relatedNews1Layout);
			relatedNews1Img = (ImageView) convertView
					.findViewById(R.id.relatedNews1Img);
			relatedNews1HeaderTV = (TextView) convertView
					.findViewById(R.id.relatedNews1HeaderTV);
			relatedNews1HeaderTV.setTypeface(type_bold);

			relatedNews1DateTV = (TextView) convertView
					.findViewById(R.id.relatedNews1DateTV);
			relatedNews1DateTV.setTypeface(type);
			relatedNews1CategoryTV = (TextView) convertView
					.findViewById(R.id.relatedNews1CategoryTV);
			relatedNews1CategoryTV.setTypeface(type);
			// The card's visibility is forced on for every row.
			relatedNews1CV.setVisibility(View.VISIBLE);

			RelatedNews relatedNewsObj = newsObj.getArrRelatedNews().get(i);
			relatedNews1HeaderTV.setText(relatedNewsObj.getHeading2());
			relatedNews1DateTV
					.setText(Utils.parseDate(relatedNewsObj.getUploadDate()) == null ? "N/A"
							: Utils.parseDate(relatedNewsObj.getUploadDate()));
			// Related images load a small-size variant: the file name after the last "/" is
			// appended to the size prefix. For example "news/42.jpg" and "42.jpg" become
			// IMAGE_NEWS_SMALL_SIZE_PREFIX + "42.jpg".
			if (!relatedNewsObj.getImagePath().equals("")
					&& !relatedNewsObj.getImagePath().equalsIgnoreCase("null"))
				Picasso.with(getActivity())
						.load(URLS.IMAGE_BASE_URL
								+ URLS.IMAGE_NEWS_SMALL_SIZE_PREFIX
								+ Utils.fileName(relatedNewsObj.getImagePath()))
						.placeholder(R.mipmap.ic_error)
						.error(R.mipmap.ic_error).into(relatedNews1Img);
			else
				relatedNews1Img.setImageResource(R.mipmap.ic_error);

			if (!relatedNewsObj.getCategoryName().equals("")
					&& !relatedNewsObj.getCategoryName().equalsIgnoreCase(
							"null")
					&& !relatedNewsObj.getCategoryName().equalsIgnoreCase(
							"Not Set")) {
				relatedNews1CategoryTV.setVisibility(View.VISIBLE);
				relatedNews1CategoryTV.setText(relatedNewsObj
						.getCategoryName());
			} else
				relatedNews1CategoryTV.setVisibility(View.GONE);
			// The row's index goes into the view tag because the loop counter cannot be captured
			// by the listener. The click reads the tag back to find the related item and hands its
			// newsId to changeToRelatedNewsDetails.
			relatedNews1Layout.setTag(i);
			relatedNews1Layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					((NewsDetails) getActivity())
							.changeToRelatedNewsDetails(newsObj
									.getArrRelatedNews()
									.get((Integer) view.getTag()).getNewsId());

				}
			});
			allRelatedNewsLayout.addView(convertView);
		}
	}

    /**
     * Builds one row per sponsored ad in the same row pattern as related news. The promo text
     * takes the date slot and the category label is always hidden. The outer layout is hidden when
     * the list is empty, and the inner one is emptied before rebuilding.
     */
    public void updateSponsoredAds() {
        if (newsObj.getArrSponsoredAds().size() == 0) {
            allSponsoredAdsLayout.setVisibility(View.GONE);
        } else {
            allSponsoredAdsLayout.setVisibility(View.VISIBLE);
        }
        sponsoredAdsLayout.removeAllViews();
        int sponsoredAdsSize = newsObj.getArrSponsoredAds().size();
        for (int i = 0; i < sponsoredAdsSize; i++) {

            View convertView = inflaterCustom.inflate(
                    R.layout.fb_sponsored_ads_list_item, null);

            relatedNews1CV = (CardView) convertView
                    .findViewById(R.id.relatedNews1CV);
            relatedNews1Layout = (LinearLayout) convertView
                    .findViewById(R.id.relatedNews1Layout);
            relatedNews1Img = (ImageView) convertView
                    .findViewById(R.id.relatedNews1Img);
            relatedNews1HeaderTV = (TextView) convertView
                    .findViewById(R.id.relatedNews1HeaderTV);
            relatedNews1HeaderTV.setTypeface(type_bold);

            relatedNews1DateTV = (TextView) convertView
                    .findViewById(R.id.relatedNews1DateTV);
            relatedNews1DateTV.setTypeface(type);
            relatedNews1CategoryTV = (TextView) convertView
                    .findViewById(R.id.relatedNews1CategoryTV);
            relatedNews1CategoryTV.setTypeface(type);
            relatedNews1CV.setVisibility(View.VISIBLE);

            // Declared final so each row's listener keeps its own ad.
            final AdBean sponsorAdObj = newsObj.getArrSponsoredAds().get(i);
            relatedNews1HeaderTV.setText(sponsorAdObj.getHeading());
            relatedNews1DateTV.setText(sponsorAdObj.getPromoText());
            if (!sponsorAdObj.getImagePath().equals("")
                    && !sponsorAdObj.getImagePath().equalsIgnoreCase("null"))
                Picasso.with(getActivity())
                        .load(URLS.IMAGE_BASE_URL
                                + sponsorAdObj.getImagePath())
                        .placeholder(R.mipmap.ic_error)
                        .error(R.mipmap.ic_error).into(relatedNews1Img);
            else
                relatedNews1Img.setImageResource(R.mipmap.ic_error);

            relatedNews1CategoryTV.setVisibility(View.GONE);
            relatedNews1Layout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Opens the ad's target address with an ACTION_VIEW intent; when no installed
                    // app can handle it, a toast is shown instead of letting the exception escape.
                    Uri uri = Uri.parse(sponsorAdObj.getAdTargetUrl());
                    Intent browserIntent = new Intent(
                            Intent.ACTION_VIEW, uri);

                    try {
                        getActivity().startActivity(browserIntent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getActivity(),
                                "Couldn't load page", Toast.LENGTH_LONG)
                                .show();
                    }

                }
            });
            sponsoredAdsLayout.addView(convertView);
        }
    }
	/**
	 * Shows a title-less dialog that asks for a reason. An empty field gets an error and the
	 * dialog stays open. A filled one starts ReportNewsAsynctask with the report URL, newsId and
	 * the reason, then closes at once without waiting for the reply.
	 */
	public void reportDialog() {
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_report);

		TextView reportInfoTV = (TextView) dialog
				.findViewById(R.id.reportInfoTV);
		reportInfoTV.setTypeface(type);
		final EditText reportET = (EditText) dialog.findViewById(R.id.reportET);
		reportET.setTypeface(type);
		Button submit_button = (Button) dialog
				.findViewById(R.id.submit_button);
		submit_button.setTypeface(type_bold);

		Button cancelButton = (Button) dialog.findViewById(R.id.cancel_button);
		cancelButton.setTypeface(type_bold);

		submit_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Boolean save = true;
				String reportText = reportET.getText().toString();
				// Only length is checked, so a reason made only of spaces is accepted and sent.
				if (reportText.length() == 0) {
					reportET.setError(getString(R.string.valEnterReason));
					save = false;
				}
				if (save) {
					reportNewsTask = new ReportNewsAsynctask(getActivity());
					// The array order matters: doInBackground reads the URL from index 0, the news
					// id from 1 and the reason from 2.
					reportNewsTask
							.execute(new String[] {
									URLS.REPORT_NEWS_URL,
									newsId,
									reportText,
                                    });
					dialog.dismiss();
				}
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

    /**
     * Inflates the banner layout into bannerAdContainer on each call and fills it from the first
     * ad in newsObj.getArrAd(). The whole container and its action text both open the ad's target
     * address.
     */
    public void showBannerAd() {

        View bannerAdView = inflaterCustom.inflate(R.layout.fb_banner, null);
        bannerAdContainer.addView(bannerAdView);
        logo = (ImageView) bannerAdView.findViewById(R.id.logo);
        bannerHeadingTV = (TextView) bannerAdView.findViewById(R.id.bannerHeadingTV);
        bannerDescTV = (TextView) bannerAdView.findViewById(R.id.bannerDescTV);
        actionBtn = (TextView) bannerAdView.findViewById(R.id.actionBtn);
        final AdBean bannerAd = newsObj.getArrAd().get(0);

        // The logo falls back to the launcher icon when the path is null, "" or "null"; a failed
        // load shows ic_error.
        if(bannerAd.getImagePath() != null && !bannerAd.getImagePath().equals("") && !bannerAd.getImagePath().equalsIgnoreCase("null"))
            Picasso.with(getActivity()).load(URLS.IMAGE_BASE_URL + bannerAd.getImagePath())
                    .placeholder(R.mipmap.ic_empty).error(R.mipmap.ic_error).into(logo);
        else
            logo.setImageResource(R.mipmap.ic_launcher);

        actionBtn.setText(bannerAd.getButtonText());
        bannerHeadingTV.setText(bannerAd.getHeading());
        bannerDescTV.setText(bannerAd.getDescription());

        bannerAdContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Uri uri = Uri.parse(bannerAd.getAdTargetUrl());
                Intent browserIntent = new Intent(
                        Intent.ACTION_VIEW, uri);

                try {
                    getActivity().startActivity(browserIntent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getActivity(),
                            "Couldn't load page", Toast.LENGTH_LONG)
                            .show();
                }
            }
        });

        actionBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Uri uri = Uri.parse(bannerAd.getAdTargetUrl());
                Intent browserIntent = new Intent(
                        Intent.ACTION_VIEW, uri);

                try {
                    getActivity().startActivity(browserIntent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getActivity(),
                            "Couldn't load page", Toast.LENGTH_LONG)
                            .show();
                }
            }
        });

    }

    /**
     * Inflates the ad layout into nativeAdContainer and fills it from the second ad in
     * newsObj.getArrAd(). A null entry shows the loading texts and hides the clickable unit.
     * Otherwise the unit and its button both open the ad's target address.
     */
    private void showNativeAd(){
        View nativeAdView = inflaterCustom.inflate(R.layout.fb_news_details, null);
        nativeAdContainer.addView(nativeAdView);

        nativeAdIcon = (ImageView) nativeAdView.findViewById(R.id.native_ad_icon);
        nativeAdTitle = (TextView)nativeAdView.findViewById(R.id.native_ad_title);
        nativeAdMedia = (ImageView) nativeAdView.findViewById(R.id.native_ad_media);
        nativeAdSocialContext = (TextView) nativeAdView.findViewById(R.id.native_ad_social_context);
        nativeAdBody = (TextView) nativeAdView.findViewById(R.id.native_ad_body);
        nativeAdCallToAction = (Button)nativeAdView.findViewById(R.id.native_ad_call_to_action);
        native_ad_unit = (LinearLayout)nativeAdView.findViewById(R.id.native_ad_unit);
        final AdBean ad = newsObj.getArrAd().get(1);
        if(ad == null) {
            nativeAdTitle.setText(getText(R.string.loading));
            nativeAdBody.setText(getText(R.string.adLoadingError));
            native_ad_unit.setVisibility(View.GONE);
        }
        else {
            nativeAdTitle.setText(ad.getHeading());
            nativeAdBody.setText(ad.getDescription());
            nativeAdSocialContext.setText(ad.getPromoText());
            nativeAdCallToAction.setText(ad.getButtonText());

            // The banner image and the logo each fall back to the launcher icon when their path is
            // null, "" or "null".
            if (ad.getImageBannerPath() != null && !ad.getImageBannerPath().equals("") && !ad.getImageBannerPath().equalsIgnoreCase("null"))
                Picasso.with(getActivity()).load(URLS.IMAGE_BASE_URL + ad.getImageBannerPath())
                        .placeholder(R.mipmap.ic_empty).error(R.mipmap.ic_error).into(nativeAdMedia);
            else
                nativeAdMedia.setImageResource(R.mipmap.ic_launcher);

            if (ad.getLogoUrl() != null && !ad.getLogoUrl().equals("") && !ad.getLogoUrl().equalsIgnoreCase("null"))
                Picasso.with(getActivity()).load(URLS.IMAGE_BASE_URL + ad.getLogoUrl())
                        .placeholder(R.mipmap.ic_empty).error(R.mipmap.ic_error).into(nativeAdIcon);
            else
                nativeAdIcon.setImageResource(R.mipmap.ic_launcher);

            native_ad_unit.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Uri uri = Uri.parse(ad.getAdTargetUrl());
                    Intent browserIntent = new Intent(
                            Intent.ACTION_VIEW, uri);

                    try {
                        getActivity().startActivity(browserIntent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getActivity(),
                                "Couldn't load page", Toast.LENGTH_LONG)
                                .show();
                    }
                }
            });

            nativeAdCallToAction.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Uri uri = Uri.parse(ad.getAdTargetUrl());
                    Intent browserIntent = new Intent(
                            Intent.ACTION_VIEW, uri);

                    try {
                        getActivity().startActivity(browserIntent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getActivity(),
                                "Couldn't load page", Toast.LENGTH_LONG)
                                .show();
                    }
                }
            });
        }


    }

	/**
	 * Posts a report for this article. doInBackground stores the outcome in result and returns the
	 * server message, and onPostExecute switches on getResult() to show a toast or a warning
	 * dialog.
	 */
	public class ReportNewsAsynctask extends AsyncTask<String, Void, String> {
		JSONObject jObject;
		protected Constants.ServerResult result;
		Context mContext;
		String JsonResponse = null;

		ReportNewsAsynctask(Context mContext) {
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
		protected String doInBackground(String... params) {
			String message = null;
			// Without a connection, no request is made and the message stays null.
			if (!Utils.isConnected(mContext)) {
				result = Constants.ServerResult.NO_NETWORK_CONNECTION;
			} else {
				HashMap<String, String> nameValuePairs = new HashMap<String, String>();

				// The user name is sent under both "userName" and "email", and fullName under
				// "name".
				nameValuePairs.put("userName", userName);
				nameValuePairs.put("accessToken", accessToken);
				nameValuePairs.put("email", userName);
				nameValuePairs.put("newsId", params[1]);
				nameValuePairs.put("name", fullName);
				nameValuePairs.put("comment", params[2]);
                nameValuePairs.put("app", "hdk");

				HTTPPostNewRequest msgPostService = new HTTPPostNewRequest(
						params[0], nameValuePairs);
				// Logs a copy of the parameters with the access token removed, so the request map
				// itself keeps the token.
				if (Constants.SHOW_LOG) {
					// the access token stays out of the log
					HashMap<String, String> loggedPairs = new HashMap<String, String>(nameValuePairs);
					loggedPairs.remove("accessToken");
					Log.e(Constants.TAG, "ReportNewsAsynctask nameValuePairs: "
							+ loggedPairs);
				}

				String JsonResponse;
				// SocketTimeoutException must be caught before Exception, because it is a
				// subclass; each catch sets its result and returns a null message.
				try {
					JsonResponse = msgPostService.ExecPOSTRequest();
				} catch (SocketTimeoutException timeOutException) {
					if (Constants.SHOW_LOG)
						Log.e(Constants.TAG,
								"ReportNewsAsynctask : timeOutException");
					result = Constants.ServerResult.TIME_OUT_ERROR;
					return message;
				} catch (Exception localException) {
					if (Constants.SHOW_LOG)
						Log.e(Constants.TAG,
								"ReportNewsAsynctask localException: "
										+ localException.getMessage());
					result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
					return message;
				}

				JsonParser parser = new JsonParser(JsonResponse);
				try {
					if (Constants.SHOW_LOG)
						Log.e(Constants.TAG,
								"ReportNewsAsynctask JsonResponse: "
										+ JsonResponse);

					// The response header is parsed first, and error code 1 marks success.
					// Building the JSONObject makes a body that is not valid JSON throw
					// JSONException, which becomes SERVER_CONNECTION_ERROR.
					parser.parserResponseHeader();
					jObject = new JSONObject(JsonResponse);
					if (parser.getErrorCode() == 1) {
						result = Constants.ServerResult.SUCCESS;
						message = parser.getErrorMessage();
					} else {
						if (Constants.SHOW_LOG)
							Log.e(Constants.TAG,
									"ReportNewsAsynctask: Failed");
						result = Constants.ServerResult.PHP_ERROR;
						message = parser.getErrorMessage();
					}
				} catch (JSONException e) {
					if (Constants.SHOW_LOG)
						Log.e(Constants.TAG,
								"ReportNewsAsynctask: Couldn't get any data from the url JSON EXCEPTION"
										+ e.getMessage());
					result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
				}
			}
			return message;
		}

		@Override
		protected void onPostExecute(final String message) {
			progressLayout.setVisibility(View.GONE);
			TextView tv;

			switch (getResult()) {
			case SUCCESS:
				Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT)
						.show();
				break;

			case NO_NETWORK_CONNECTION:
				// Utils.warningAlertDialog returns a TextView whose tag is the dialog itself, so
				// the click casts the tag back and dismisses it.
				tv = Utils.warningAlertDialog(mContext,
						Constants.NO_NETWORK_CONNECTION);
				tv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Dialog d = (Dialog) v.getTag();
						d.dismiss();
					}
				});
				break;

			case SERVER_CONNECTION_ERROR:
				tv = Utils.warningAlertDialog(mContext,
						Constants.SERVER_CONNECTION_ERROR);
				tv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Dialog d = (Dialog) v.getTag();
						d.dismiss();
					}
				});
				break;

			case PHP_ERROR:
				// An "Access Token invalid" message, matched without regard to case, logs the user
				// out first; the message is then still shown in a dialog.
				if (message.equalsIgnoreCase("Access Token invalid"))
					Utils.logout(getActivity());
				tv = Utils.warningAlertDialog(mContext, message);
				tv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Dialog d = (Dialog) v.getTag();
						d.dismiss();
					}
				});
				break;

			case TIME_OUT_ERROR:
				tv = Utils.warningAlertDialog(mContext,
						Constants.TIME_OUT_ERROR);
				tv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Dialog d = (Dialog) v.getTag();
						d.dismiss();
					}
				});
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Loads this article. It posts userName, accessToken, newsId and the app key to params[0],
	 * stores the outcome in result, and returns the server message for onPostExecute.
	 */
	public class GetNewsDetailsAsynctask extends AsyncTask<String, Void, String> {
		JSONObject jObject;
		protected Constants.ServerResult result;
		Context mContext;
		String JsonResponse = null;

		GetNewsDetailsAsynctask(Context mContext) {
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
		protected String doInBackground(String... params) {
			String message = null;
			if (!Utils.isConnected(mContext)) {
				result = Constants.ServerResult.NO_NETWORK_CONNECTION;
			} else {
				HashMap<String, String> nameValuePairs = new HashMap<String, String>();
				// newsId comes from the fragment field rather than from params; only the URL is
				// passed to execute.
				nameValuePairs.put("userName", userName);
				nameValuePairs.put("accessToken", accessToken);
				nameValuePairs.put("newsId", newsId);
                nameValuePairs.put("app", "hdk");

				HTTPPostNewRequest msgPostService = new HTTPPostNewRequest(
						params[0], nameValuePairs);
				// Same logging copy as the report task, with the access token left out.
				if (Constants.SHOW_LOG) {
					// the access token stays out of the log
					HashMap<String, String> loggedPairs = new HashMap<String, String>(nameValuePairs);
					loggedPairs.remove("accessToken");
					Log.e(Constants.TAG, "NewsDetails nameValuePairs: "
							+ loggedPairs);
				}

				String JsonResponse;
				try {
					JsonResponse = msgPostService.ExecPOSTRequest();
				} catch (SocketTimeoutException timeOutException) {
					if (Constants.SHOW_LOG)
						Log.e(Constants.TAG, "NewsDetails : timeOutException");
					result = Constants.ServerResult.TIME_OUT_ERROR;
					return message;
				} catch (Exception localException) {
					if (Constants.SHOW_LOG)
						Log.e(Constants.TAG, "NewsDetails: localException"
								+ localException.getMessage());
					result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
					return message;
				}
				// The old article and images are dropped before parsing. A failed parse then
				// leaves an empty bean, and the static list holds no images from a previous
				// article.
				newsObj = new NewsBean();
				NewsDetailsFragment.arrNewsImg.clear();
				JsonParser parser = new JsonParser(JsonResponse);
				try {
					if (Constants.SHOW_LOG)
						Log.e(Constants.TAG, "NewsDetails JsonResponse: "
								+ JsonResponse);
					parser.parserResponseHeader();
					jObject = new JSONObject(JsonResponse);
					// Error code 1 parses the article and its image list; 100 marks a user without
					// permission; any other code is PHP_ERROR with the server message.
					if (parser.getErrorCode() == 1) {
						result = Constants.ServerResult.SUCCESS;
						newsObj = parser.parseNews();
						NewsDetailsFragment.arrNewsImg.addAll(parser
								.getArrNewsDetailsImg());
						message = parser.getErrorMessage();
					} else if (parser.getErrorCode() == 100) {
						result = Constants.ServerResult.UNAUTHORISED_USER;
						message = parser.getErrorMessage();
					} else {
						if (Constants.SHOW_LOG)
							Log.e(Constants.TAG, "NewsDetails: Failed");
						result = Constants.ServerResult.PHP_ERROR;
						message = parser.getErrorMessage();
					}
				} catch (JSONException e) {
					if (Constants.SHOW_LOG)
						Log.e(Constants.TAG,
								"NewsDetails: Couldn't get any data from the url JSON EXCEPTION"
										+ e.getMessage());
					result = Constants.ServerResult.SERVER_CONNECTION_ERROR;
				}
			}
			return message;
		}

		@Override
		protected void onPostExecute(final String message) {
			progressLayout.setVisibility(View.GONE);
			TextView tv;
			// isNewsSuccess is reset before the switch, so every non-success result hides the
			// share item. The menu is then invalidated so onPrepareOptionsMenu runs again.
			isNewsSuccess = false;
			setHasOptionsMenu(true);
			getActivity().invalidateOptionsMenu();
			switch (getResult()) {
			case SUCCESS:
				isNewsSuccess = true;
				if (Constants.SHOW_LOG)
					Log.e(Constants.TAG, "NewsDetailsFragment arrNewsImg.size(): "
							+ arrNewsImg.size());
				updateNewsDetails();
				break;

			case UNAUTHORISED_USER:
				isNewsSuccess = false;
				// The article body stays hidden; only the server's message is shown in its place.
				noPermissionTV.setVisibility(View.VISIBLE);
				noPermissionTV.setText(message);
				break;

			case NO_NETWORK_CONNECTION:
				tv = Utils.warningAlertDialog(mContext,
						Constants.NO_NETWORK_CONNECTION);
				tv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Dialog d = (Dialog) v.getTag();
						d.dismiss();
					}
				});
				break;

			case SERVER_CONNECTION_ERROR:
				tv = Utils.warningAlertDialog(mContext,
						Constants.SERVER_CONNECTION_ERROR);
				tv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Dialog d = (Dialog) v.getTag();
						d.dismiss();
					}
				});
				break;

			case PHP_ERROR:
				// Same handling as the report task: an "Access Token invalid" message logs the
				// user out, then shows the dialog.
				if (message.equalsIgnoreCase("Access Token invalid"))
					Utils.logout(getActivity());
				tv = Utils.warningAlertDialog(mContext, message);
				tv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Dialog d = (Dialog) v.getTag();
						d.dismiss();
					}
				});
				break;

			case TIME_OUT_ERROR:
				tv = Utils.warningAlertDialog(mContext,
						Constants.TIME_OUT_ERROR);
				tv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Dialog d = (Dialog) v.getTag();
						d.dismiss();
					}
				});
				break;

			default:
				break;
			}
		}
	}
}
