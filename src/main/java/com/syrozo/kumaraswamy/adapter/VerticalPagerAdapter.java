/*
 * Pages through news items vertically, one full page per item, with four fixed positions turned
 * into ad pages. instantiateItem builds each page: it asks the load listener for more news as the
 * reader nears the end, fills ad pages from mAds through bindView, and fills news pages with text,
 * date, category and a remote picture. A tap on the share icon stores that page's views and
 * position in fields and calls the share listener. shareNews then reads those fields to capture
 * the page as an image and open a share chooser.
 */
package com.syrozo.kumaraswamy.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syrozo.kumaraswamy.LandingScreenTemp;
import com.syrozo.kumaraswamy.R;
import com.syrozo.kumaraswamy.bean.AdBean;
import com.syrozo.kumaraswamy.bean.NewsBean;
import com.syrozo.kumaraswamy.utils.Activity_Start;
import com.syrozo.kumaraswamy.utils.Constants;
import com.syrozo.kumaraswamy.utils.URLS;
import com.syrozo.kumaraswamy.utils.Utils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class VerticalPagerAdapter extends PagerAdapter {

    Activity mContext;
    RelativeLayout shareLayout;
    ArrayList<NewsBean> arrNews = new ArrayList<>();
    LayoutInflater mLayoutInflater;
    boolean loadingFlag;
    OnPageLoadListener mOnPageLoadListener;
    OnPageShareListener mOnPageShareListener;
    /**
     * Set by the last accepted share tap and read by shareNews, so a share tap must come before
     * shareNews runs.
     */
    ImageView shareNewsGlobalImg,logoGlobalImg;
    TextView moreDetailsGlobalTV;
    /**
     * Position of the page to share, stored together with the views above.
     */
    int sharePos;
    /**
     * Id of the news from the most recent share or more-details tap. It goes into the shared link.
     */
    String newsId;

    /**
     * Time of the last accepted share tap, on the elapsedRealtime clock. The starting value of 0
     * lets the first tap through.
     */
    private long mLastClickTime = 0;

    Typeface type, type_bold;
    String currentTime;

    /**
     * Pages 2, 8, 14 and 20 show the first, second, third and fourth ad. The news item at that
     * index stays in arrNews but is not shown.
     */
    int adPos1 = 2;
    int adPos2 = 8;
    int adPos3 = 14;
    int adPos4 = 20;

    /**
     * Empty until changeData adds ads, so the ad pages first show the loading text.
     */
    private ArrayList<AdBean> mAds = new ArrayList<>();

    /**
     * Point at the views of the ad page bound most recently. Each bindView call replaces them.
     */
    TextView nativeAdTitle,nativeAdBody,nativeAdSocialContext;
    Button nativeAdCallToAction;
    ImageView nativeAdIcon,nativeAdMedia;
    LinearLayout native_ad_unit;

    public VerticalPagerAdapter(Activity context, ArrayList<NewsBean> arrNews, String currentTimeTemp) {
        mContext = context;
        currentTime = currentTimeTemp;
        this.arrNews.clear();
        this.arrNews.addAll(arrNews);
        loadingFlag = true;

        type = Typeface.createFromAsset(context.getAssets(), "font/Lato-Regular.ttf");
        type_bold = Typeface.createFromAsset(context.getAssets(), "font/Lato-Bold.ttf");

        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Unlike the constructor, this appends news to what is already there, and the ads too: only
     * page 1 brings ads, so they stay for the ad pages once later pages load. Both keep the page
     * indices of the loaded items.
     */
    public void changeData(ArrayList<NewsBean> arrNews, String currentTimeTemp, ArrayList<AdBean> ads) {
        this.arrNews.addAll(arrNews);
        currentTime = currentTimeTemp;
        mAds.addAll(ads);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Counts news items only. Ad pages take the place of news indices rather than adding
        // pages.
        return arrNews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are matched by identity, and the object is cast to LinearLayout. The root of the
        // inflated page layout must therefore be a LinearLayout, and destroyItem casts the same
        // way.
        return view == ((LinearLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // Asks for more news when the page five from the end is created; with 20 items, that is
        // page 15. The listener must already be set. Because this tests equality, not a range, it
        // fires only for that one index per list size, and again whenever the pager recreates that
        // page.
        if (position == arrNews.size() - 5) {
            mOnPageLoadListener.onPageLoad(position);
        }

        View itemView = mLayoutInflater.inflate(R.layout.vertical_viewpager_news_adapter, container, false);

        final RelativeLayout latestNewsLayout = (RelativeLayout) itemView.findViewById(R.id.latestNewsLayout);

        final RelativeLayout adsContainerLayout = (RelativeLayout) itemView.findViewById(R.id.adsContainerLayout);

        if (position == adPos1 || position == adPos2 || position == adPos3 || position == adPos4) {
            // Ad pages; a missing ad is shown with the loading placeholder
            View AdsView = mLayoutInflater.inflate(R.layout.fb_news_details_fullscreen, container, false);
            latestNewsLayout.setVisibility(View.GONE);
            adsContainerLayout.setVisibility(View.VISIBLE);
            // The four positions map to ad indices 0 to 3. The size check passes null when that ad
            // has not arrived; with two ads, for example, page 14 gets null.
            if (position == adPos1) {
                View v = bindView(mAds.size() > 0 ? mAds.get(0) : null, mContext, AdsView);
                // Cleared first so the container holds only this page's ad view.
                adsContainerLayout.removeAllViews();
                adsContainerLayout.addView(v);
            } else if (position == adPos2) {
                View v = bindView(mAds.size() > 1 ? mAds.get(1) : null, mContext, AdsView);
                adsContainerLayout.removeAllViews();
                adsContainerLayout.addView(v);
            } else if (position == adPos3) {
                View v = bindView(mAds.size() > 2 ? mAds.get(2) : null, mContext, AdsView);
                adsContainerLayout.removeAllViews();
                adsContainerLayout.addView(v);
            } else if (position == adPos4) {
                View v = bindView(mAds.size() > 3 ? mAds.get(3) : null, mContext, AdsView);
                adsContainerLayout.removeAllViews();
                adsContainerLayout.addView(v);
            }
        } else {
            latestNewsLayout.setVisibility(View.VISIBLE);
            adsContainerLayout.setVisibility(View.GONE);

            final ImageView latestNewsImg = (ImageView) itemView.findViewById(R.id.latestNewsImg);
            final ImageView shareNewsImg = (ImageView) itemView.findViewById(R.id.shareNewsImg);
            final ImageView logoImg = (ImageView) itemView.findViewById(R.id.logoImg);
            final TextView moreDetailsTV = (TextView) itemView.findViewById(R.id.shareLatestNewsTV);
            moreDetailsTV.setTypeface(type_bold);
            final TextView latestNewsTV = (TextView) itemView.findViewById(R.id.latestNewsTV);
            latestNewsTV.setTypeface(type_bold);
            final TextView latestNewsDateTV = (TextView) itemView.findViewById(R.id.latestNewsDateTV);
            latestNewsDateTV.setTypeface(type);
            final TextView latestCategoryTypeTV = (TextView) itemView.findViewById(R.id.latestCategoryTypeTV);
            latestCategoryTypeTV.setTypeface(type);
            final TextView shortDescriptionTV = (TextView) itemView.findViewById(R.id.shortDescriptionTV);
            shortDescriptionTV.setTypeface(type);
            final TextView reportedByTV = (TextView) itemView.findViewById(R.id.reportedByTV);
            reportedByTV.setTypeface(type);

            latestNewsTV.setText(arrNews.get(position).getHeading2());
            shortDescriptionTV.setText(arrNews.get(position).getShortDecription());

            // The by text is joined in front of the uploader's name with no space added.
            reportedByTV.setText(mContext.getText(R.string.by) + arrNews.get(position).getUploadedBy());

            // Shows the upload time measured against currentTime only when both are present, where
            // the literal "null" counts as missing. Otherwise the date is left blank.
            if (arrNews.get(position).getUploadDate() != null && !arrNews.get(position).getUploadDate().equals("") && !arrNews.get(position).getUploadDate().equals("null") && currentTime != null && !currentTime.equals("") && !currentTime.equals("null"))
                latestNewsDateTV.setText(Utils.getTimeWithoutYear(currentTime, arrNews.get(position).getUploadDate()));
            else
                latestNewsDateTV.setText("");

            if (arrNews.get(position).getPath() != null && !arrNews.get(position).getPath().equals("") && !arrNews.get(position).getPath().equals("null")){


                // Uses only the file name after the last "/", so "news/a.jpg" and "a.jpg" load the
                // medium-size "a.jpg".
                Picasso.with(mContext).load(URLS.IMAGE_BASE_URL+URLS.IMAGE_NEWS_MED_SIZE_PREFIX+Utils.fileName(arrNews.get(position).getPath())).placeholder(R.mipmap.ic_empty_large)
                        .error(R.mipmap.ic_empty_large).into(latestNewsImg);}
            else
                latestNewsImg.setImageResource(R.mipmap.ic_empty_large);

            // The category label shows only for a real name. Empty, "null" and "Not Set" hide it,
            // with the last two matched in any case.
            if (arrNews.get(position).getCategoryName() != null && !arrNews.get(position).getCategoryName().equals("") && !arrNews.get(position).getCategoryName().equalsIgnoreCase("null") && !arrNews.get(position).getCategoryName().equalsIgnoreCase("Not Set")) {
                latestCategoryTypeTV.setVisibility(View.VISIBLE);
                latestCategoryTypeTV.setText(arrNews.get(position).getCategoryName());
            } else
                latestCategoryTypeTV.setVisibility(View.GONE);

            shareNewsImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set before the time check, so even an ignored tap changes the id that
                    // shareNews puts in the link.
                    newsId = arrNews.get(position).getNewsId();
                    // Ignore repeated taps within the waiting time
                    if (SystemClock.elapsedRealtime() - mLastClickTime < Constants.clickWaitingTime) {
                    } else {

                        mLastClickTime = SystemClock.elapsedRealtime();
                        // Keeps this page's views and position for shareNews, which runs later and
                        // has no other way to reach them. The listener is then told which position
                        // was tapped.
                        shareLayout = latestNewsLayout;
                        shareNewsGlobalImg = shareNewsImg;
                        logoGlobalImg = logoImg;
                        moreDetailsGlobalTV = moreDetailsTV;
                        sharePos = position;
                        mOnPageShareListener.onPageShare(position);


                    }

                }
            });
            moreDetailsTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    newsId = arrNews.get(position).getNewsId();
                    // Opens the details screen with this item's id and heading. newsId changes
                    // here too, so a later share uses this item's id.
                    Activity_Start.newsDetails(mContext, newsId, arrNews.get(position).getHeading(), Constants.NEWS_DETAILS_NEWS, true);

                }
            });

        }

        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((LinearLayout) object);
    }

    public void setOnPageLoadListener(OnPageLoadListener mOnPageLoadListener) {
        this.mOnPageLoadListener = mOnPageLoadListener;
    }

    public void setOnPageShareListener(OnPageShareListener mOnPageShareListener) {
        this.mOnPageShareListener = mOnPageShareListener;
    }

    public interface OnPageLoadListener {
        void onPageLoad(int pos);
    }

    public interface OnPageShareListener {
        void onPageShare(int pos);
    }

///////////Native Ads

    public View bindView(AdBean ad, Activity mContext, View view) {

        // Fills the given ad layout and returns that same view. The views found here are kept in
        // the shared nativeAd fields.
        nativeAdIcon = (ImageView) view.findViewById(R.id.native_ad_icon);
        nativeAdTitle = (TextView) view.findViewById(R.id.native_ad_title);
        nativeAdMedia = (ImageView) view.findViewById(R.id.native_ad_media);
        nativeAdSocialContext = (TextView) view.findViewById(R.id.native_ad_social_context);
        nativeAdBody = (TextView) view.findViewById(R.id.native_ad_body);
        nativeAdCallToAction = (Button) view.findViewById(R.id.native_ad_call_to_action);

        native_ad_unit = (LinearLayout) view.findViewById(R.id.native_ad_unit);

        // With no ad, only the title and body are set, to the loading and error texts. The images,
        // social text and button keep the layout's defaults and get no click handlers.
        if (ad == null) {
            nativeAdTitle.setText(mContext.getText(R.string.loading));
            nativeAdBody.setText(mContext.getText(R.string.adLoadingError));

        } else {

            nativeAdTitle.setText(ad.getHeading());
            nativeAdBody.setText(ad.getDescription());
            nativeAdSocialContext.setText(ad.getPromoText());
            nativeAdCallToAction.setText(ad.getButtonText());


            // Logo and media each fall back to the launcher icon when their path is null, empty or
            // "null".
            if (ad.getLogoUrl() != null && !ad.getLogoUrl().equals("") && !ad.getLogoUrl().equalsIgnoreCase("null"))
                Picasso.with(mContext).load(URLS.IMAGE_BASE_URL + ad.getLogoUrl()).placeholder(R.mipmap.ic_empty)
                        .error(R.mipmap.ic_error).into(nativeAdIcon);
            else
                nativeAdIcon.setImageResource(R.mipmap.ic_launcher);

            if (ad.getImagePath() != null && !ad.getImagePath().equals("") && !ad.getImagePath().equalsIgnoreCase("null"))
                Picasso.with(mContext).load(URLS.IMAGE_BASE_URL + ad.getImagePath()).placeholder(R.mipmap.ic_empty)
                        .error(R.mipmap.ic_error).into(nativeAdMedia);
            else
                nativeAdMedia.setImageResource(R.mipmap.ic_launcher);

            // Tapping the whole ad unit or its button opens the ad's target URL in whichever app
            // handles it. A toast appears when no app does.
            native_ad_unit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Uri uri = Uri.parse(ad.getAdTargetUrl());
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        mContext.startActivity(browserIntent);
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(mContext, "Couldn't load page", Toast.LENGTH_LONG).show();
                    }


                }
            });

            nativeAdCallToAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Uri uri = Uri.parse(ad.getAdTargetUrl());
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        mContext.startActivity(browserIntent);
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(mContext, "Couldn't load page", Toast.LENGTH_LONG).show();
                    }


                }
            });
        }
        return view;
    }

    /**
     * Hides the toolbar through LandingScreenTemp, so mContext must be that activity. It then
     * captures and shares the page stored by the last accepted share tap.
     */
    public void shareNews() {
        // create bitmap screen capture
        ((LandingScreenTemp) mContext).setToolbarVisibility(false);

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                // Runs after 10 ms, once the toolbar is hidden

                String title = arrNews.get(sharePos).getHeading();
                String titleFormat = "";
                boolean imageSaved = false;
                // Shows the logo and hides the share icon and more-details link, so the captured
                // image carries the logo and no buttons. All three are switched back at the end.
                logoGlobalImg.setVisibility(View.VISIBLE);
                shareNewsGlobalImg.setVisibility(View.GONE);
                moreDetailsGlobalTV.setVisibility(View.GONE);

                try {
                    // Builds the link slug. For "Rain Today", encoding gives "Rain+Today", "+"
                    // becomes "-", and lowercasing gives "rain-today". Percent-encoded characters
                    // keep their percent form but their hex letters are lowercased, so "%2C"
                    // becomes "%2c".
                    titleFormat = URLEncoder.encode(title.trim(),
                            "UTF-8").replace("+", "-").toLowerCase();

                    // The bitmap takes the page's current size, and the page draws itself into it,
                    // giving the image that is shared.
                    Bitmap bitmap = Bitmap.createBitmap(
                            shareLayout.getWidth(),
                            shareLayout.getHeight(),
                            Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    shareLayout.draw(canvas);


                    OutputStream fout = null;
                    try {
                        // Overwrites the same file on every share. If writing fails, the link is
                        // shared without a picture, not with an older news.jpg.
                        fout = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "news.jpg"));
                        // Quality 100 is the highest JPEG quality, so the capture is compressed as
                        // little as the format allows.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
                        fout.flush();
                        fout.close();
                        imageSaved = true;

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }


                File imageFile = new File(Environment.getExternalStorageDirectory(), "news.jpg");
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TITLE,"Send News");
                shareIntent.putExtra(Intent.EXTRA_TEXT,"Sample Leader News - Read full news https://news.example/newsdetails/"+newsId+"-"+titleFormat+". Download Sample Leader App https://app.example/download");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT,title);
                // Type and stream follow imageSaved. A saved picture goes as image/jpeg with a
                // file Uri; otherwise only the text is sent.
                shareIntent.setType(imageSaved ? "image/jpeg" : "text/plain");
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                if (imageSaved)
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imageFile));
                mContext.startActivity(Intent.createChooser(shareIntent, "Share Sample Leader News"));


                // Restores the page's icons once the chooser has been started. By then the capture
                // is already drawn and written.
                logoGlobalImg.setVisibility(View.GONE);
                shareNewsGlobalImg.setVisibility(View.VISIBLE);
                moreDetailsGlobalTV.setVisibility(View.VISIBLE);
            }
        }, 10);
    }



}
