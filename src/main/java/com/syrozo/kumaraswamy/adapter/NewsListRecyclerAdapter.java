/*
 * Drives a paged news feed. A single list, arrNews, holds one bean per row, and getItemViewType
 * maps fixed positions to the ad and app-promo layouts; the ad and promo content come from mAds
 * and civinewsPromoText rather than from the bean. changeData appends a page: it first drops the
 * empty footer bean left by the previous call, then adds a fresh one at the end. refreshListItems
 * replaces all rows and re-adds the footer. changeLoadingStatus only stores a flag, which the
 * footer reads the next time it is bound. Each page also brings a current-time string, which
 * Utils.getTime combines with each card's upload date.
 */
package com.syrozo.kumaraswamy.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.syrozo.kumaraswamy.LandingScreenTemp;
import com.syrozo.kumaraswamy.R;
import com.syrozo.kumaraswamy.bean.AdBean;
import com.syrozo.kumaraswamy.bean.NewsBean;
import com.syrozo.kumaraswamy.utils.Activity_Start;
import com.syrozo.kumaraswamy.utils.Constants;
import com.syrozo.kumaraswamy.utils.URLS;
import com.syrozo.kumaraswamy.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Row roles: position 0 is a cover-image pager header, positions 5 and 8 are the ad and app promo,
 * the last position is a loading footer, and the rest are news cards.
 */
public class NewsListRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Activity context;
    /**
     * One bean per row, including the header, the ad and promo slots and the trailing footer. The
     * constructor adds no footer bean, so until changeData or refreshListItems runs, the last bean
     * passed in is bound as the footer.
     */
    ArrayList<NewsBean> arrNews = new ArrayList<>();
    Typeface type;
    Typeface type_bold;
    LayoutInflater inflater;


    /**
     * Time of the last accepted share tap, in SystemClock.elapsedRealtime milliseconds. It is
     * shared by all rows, so a share on one row holds off shares on every row.
     */
    private long mLastClickTime = 0;

    /**
     * Read only when the footer row is bound, to show or hide its progress bar.
     */
    boolean loadingFlag;

    String newsId;
    String userName;
    String accessToken;
    /**
     * Replaced on every changeData and refreshListItems call. Dates are shown only when this is
     * non-empty and not "null".
     */
    String currentTime = "";
    /**
     * A new pager adapter is built every time position 0 is bound.
     */
    AboutImagePagerAdapter pagerAdapter;
    /**
     * Null until changeData supplies one. AdHolder.bindView hides the ad unit while it is null.
     */
    private AdBean mAds;

    /**
     * Treated as HTML when bound. It stays empty until changeData sets it, and refreshListItems
     * leaves it unchanged.
     */
    String civinewsPromoText = "";
    private int POST_TYPE = 1;
    private int AD_TYPE = 2;
    private int DOWNLOAD_APP_TYPE = 3;
    /**
     * Moving this shifts both special rows together, since the ad sits at adPosition1 - 1 and the
     * promo at adPosition1 + 2, three apart.
     */
    int adPosition1 = 6;

    public NewsListRecyclerAdapter(Activity context, ArrayList<NewsBean> arrNews, String currentTimeTemp) {
        this.context = context;
        this.arrNews.addAll(arrNews);
        currentTime = currentTimeTemp;
        type = Typeface.createFromAsset(context.getAssets(), "font/Lato-Regular.ttf");
        type_bold = Typeface.createFromAsset(context.getAssets(), "font/Lato-Bold.ttf");
        inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        loadingFlag = true;
    }


    /**
     * Example: 10 items plus the footer gives 11 beans. Removing the footer leaves 10, a 10-item
     * page makes 20, and a new footer makes 21. The ad and promo text are overwritten on every
     * call, even with null.
     */
    public void changeData(ArrayList<NewsBean> arrNews, String currentTimeTemp, String civinewsPromoText, AdBean ads) {
        if (this.arrNews.size() > 0) {
            this.arrNews.remove(this.arrNews.size() - 1);
        }

        this.arrNews.addAll(arrNews);

        this.mAds = ads;
        NewsBean temp = new NewsBean();
        this.arrNews.add(temp);
        currentTime = currentTimeTemp;

        this.civinewsPromoText = civinewsPromoText;
        // Rebinds every visible row, so the footer picks up the current loadingFlag and the header
        // pager is rebuilt.
        notifyDataSetChanged();
    }

    /**
     * Full replacement, for example on a pull to refresh. The stored ad and promo text are kept
     * from the last changeData.
     */
    public void refreshListItems(ArrayList<NewsBean> arrNews, String currentTimeTemp) {
        this.arrNews.clear();
        this.arrNews.addAll(arrNews);
        NewsBean temp = new NewsBean();
        this.arrNews.add(temp);
        currentTime = currentTimeTemp;
        notifyDataSetChanged();
    }

    /**
     * Does not notify, so the progress bar changes only when the footer is next bound, for example
     * by the next changeData.
     */
    public void changeLoadingStatus(Boolean loading) {
        loadingFlag = loading;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder;
        if (viewType == AD_TYPE) {
            View inflatedView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fb_news_details, parent, false);
            holder = new AdHolder(inflatedView);
        } else if (viewType == DOWNLOAD_APP_TYPE) {
            View inflatedView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.download_app_list_item, parent, false);
            holder = new DownloadAppHolder(inflatedView);
        } else {
            View inflatedView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.state_news_list_item, parent, false);
            holder = new MyViewHolder(inflatedView);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder mainHolder, final int position) {
        // The holder's view type matches getItemViewType(position) for this bind, so each cast
        // below fits the holder created for it.
        if (mainHolder.getItemViewType() == AD_TYPE) {
            ((AdHolder) mainHolder).bindView(mAds, context);
        } else if (mainHolder.getItemViewType() == DOWNLOAD_APP_TYPE) {
            DownloadAppHolder holder = (DownloadAppHolder) mainHolder;

            holder.appDesc2.setText(Html.fromHtml(civinewsPromoText));

            holder.downloadCN.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Get tracker.
                    Tracker tracker = GoogleAnalytics.getInstance(context).newTracker(Constants.ANALYTICS_ID);
                    // Build and send an Event.
                    tracker.send(new HitBuilders.EventBuilder().setCategory("Click Events")
                            .setAction("Button Click").setLabel("Download Civic News")
                            .build());

                    // The Google Play URL for a CN Android app. Redirection to the market if Google Play is installed
                    Uri uri = Uri.parse("market://details?id=com.civic.civicnews");
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    // Starting the activity throws ActivityNotFoundException when no app handles
                    // the market URI, so a toast is shown instead of crashing.
                    try {
                        context.startActivity(goToMarket);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(context, "Cou " +
                                "ldn't launch the market", Toast.LENGTH_LONG).show();
                    }
                }
            });

        } else {
            // The footer, the header and news cards share this holder type. Every branch therefore
            // sets the visibility of the parts it uses, or a recycled holder would keep its
            // previous role's layout.
            final MyViewHolder holder = (MyViewHolder) mainHolder;
            holder.latestNewsLayout.setVisibility(View.VISIBLE);

            holder.allNewsCV.setVisibility(View.VISIBLE);
            // The footer check comes before the header check. With one bean, position 0 is the
            // footer, so no pager is shown.
            if (position == arrNews.size() - 1) {
                holder.allNewsCV.setVisibility(View.GONE);
                holder.latestNewsLayout.setVisibility(View.GONE);
                if (loadingFlag) {
                    holder.progressent.setVisibility(View.VISIBLE);
                } else {
                    holder.progressent.setVisibility(View.GONE);
                }
            } else {

                holder.latestNewsLayout.setVisibility(View.VISIBLE);
                holder.progressent.setVisibility(View.GONE);
                if (position == 0) {
                    holder.latestNewsLayout.setVisibility(View.VISIBLE);
                    holder.allNewsCV.setVisibility(View.GONE);

                    // The pager is filled from the first bean's cover images. The tab dots below
                    // follow its pages.
                    pagerAdapter = new AboutImagePagerAdapter(context, arrNews.get(position).getArrCoverImages());

                    holder.viewPager.setAdapter(pagerAdapter);
                    holder.tabLayout.setupWithViewPager(holder.viewPager);

                    // The cast requires the hosting activity to be a LandingScreenTemp; any other
                    // activity would throw ClassCastException on tap.
                    holder.viewMoreNewsTV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ((LandingScreenTemp) context).findMenuItemFromFragment(R.id.nav_news);

                        }
                    });
                } else {
                    holder.latestNewsLayout.setVisibility(View.GONE);
                    holder.allNewsCV.setVisibility(View.VISIBLE);


                    holder.newsHeaderTV.setText(arrNews.get(position).getHeading2());

                    // A date is shown only when both the upload date and currentTime are non-null,
                    // non-empty and not "null". Otherwise the text is cleared so a recycled card
                    // does not keep an older date.
                    if (arrNews.get(position).getUploadDate() != null && !arrNews.get(position).getUploadDate().equals("") && !arrNews.get(position).getUploadDate().equalsIgnoreCase("null") && currentTime != null && !currentTime.equals("") && !currentTime.equalsIgnoreCase("null")) {
                        holder.newsDateTV.setText(Utils.getTime(currentTime, arrNews.get(position).getUploadDate()));
                    } else {
                        holder.newsDateTV.setText("");
                    }

                    // With no usable path the image view is hidden rather than given a
                    // placeholder. The URL uses the file name after the last "/" of the path.
                    if (arrNews.get(position).getPath() != null && !arrNews.get(position).getPath().equals("") && !arrNews.get(position).getPath().equalsIgnoreCase("null")) {
                        // Set visible again because a recycled holder may have been hidden by a
                        // card with no image.
                        holder.newsImg.setVisibility(View.VISIBLE);
                        //for small size image
                        Picasso.with(context).load(URLS.IMAGE_BASE_URL + URLS.IMAGE_NEWS_SMALL_SIZE_PREFIX + Utils.fileName(arrNews.get(position).getPath())).placeholder(R.mipmap.ic_empty)
                                .error(R.mipmap.ic_error)
                                .into(holder.newsImg);
                    } else {
                        holder.newsImg.setVisibility(View.GONE);
                    }
                    // The category label is hidden on every card in this list.
                    holder.categoryTypeTV.setVisibility(View.GONE);
                }

                // Set on the header row as well as on cards, since only the footer branch skips
                // it.
                holder.shareNewsTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Recorded on every tap, even one the time check below ignores.
                        newsId = arrNews.get(position).getNewsId();

                        // Example with a 1000 ms wait: after a tap accepted at 10000 ms, a tap at
                        // 10500 is ignored and a tap at 11000 is accepted and resets the mark.
                        if ((SystemClock.elapsedRealtime() - mLastClickTime) >= Constants.clickWaitingTime) {
                            mLastClickTime = SystemClock.elapsedRealtime();
                            Utils.shareNews(context, arrNews.get(position).getNewsId(), arrNews.get(position).getHeading());
                        }
                    }
                });

                holder.allNewsCV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        newsId = arrNews.get(position).getNewsId();
                        Activity_Start.newsDetails(context, newsId, arrNews.get(position).getHeading(), Constants.NEWS_DETAILS_NEWS, true);
                    }
                });

            }

        }
    }

    @Override
    public int getItemViewType(int position) {
        // With adPosition1 = 6, position 5 is AD_TYPE and position 8 is DOWNLOAD_APP_TYPE, the two
        // empty slots JsonParser.parseNewsFeed puts into page 1. In a short list one of these
        // types also takes the footer's place.
        if (position == adPosition1 - 1) {
            return AD_TYPE;
        } else if (position == adPosition1 + 2) {
            return DOWNLOAD_APP_TYPE;
        } else {
            return POST_TYPE;
        }
    }

    /**
     * Static, so it cannot reach the adapter's fields. bindView receives the ad and the activity
     * as arguments, and no custom fonts are applied.
     */
    public static class AdHolder extends RecyclerView.ViewHolder {

        LinearLayout native_ad_unit;
        ImageView nativeAdIcon;
        TextView nativeAdTitle;
        ImageView nativeAdMedia;
        TextView nativeAdSocialContext;
        TextView nativeAdBody;
        Button nativeAdCallToAction;

        public AdHolder(View view) {
            super(view);
            nativeAdIcon = (ImageView) view.findViewById(R.id.native_ad_icon);
            nativeAdTitle = (TextView) view.findViewById(R.id.native_ad_title);
            nativeAdMedia = (ImageView) view.findViewById(R.id.native_ad_media);
            nativeAdSocialContext = (TextView) view.findViewById(R.id.native_ad_social_context);
            nativeAdBody = (TextView) view.findViewById(R.id.native_ad_body);
            nativeAdCallToAction = (Button) view.findViewById(R.id.native_ad_call_to_action);
            native_ad_unit = (LinearLayout) view.findViewById(R.id.native_ad_unit);
        }


        /**
         * A null ad hides the whole unit and an ad shows it again. The loading texts set in the
         * null case are not visible.
         */
        public void bindView(final AdBean ad, final Activity mContext) {
            // Create native UI using the ad metadata.

            if (ad == null) {
                nativeAdTitle.setText(mContext.getText(R.string.loading));
                nativeAdBody.setText(mContext.getText(R.string.adLoadingError));
                native_ad_unit.setVisibility(View.GONE);
            } else {
                native_ad_unit.setVisibility(View.VISIBLE);
                nativeAdTitle.setText(ad.getHeading());
                nativeAdBody.setText(ad.getDescription());
                nativeAdSocialContext.setText(ad.getPromoText());
                nativeAdCallToAction.setText(ad.getButtonText());

                // Download and display the banner image.
                if (ad.getImageBannerPath() != null && !ad.getImageBannerPath().equals("") && !ad.getImageBannerPath().equalsIgnoreCase("null") ) {
                    Picasso.with(mContext).load(URLS.IMAGE_BASE_URL + ad.getImageBannerPath()).placeholder(R.mipmap.ic_empty).error(R.mipmap.ic_error).into(nativeAdMedia);

                } else {
                    nativeAdMedia.setImageResource(R.mipmap.ic_launcher);
                }

                // Download and display the ad icon.
                if (ad.getLogoUrl() != null && !ad.getLogoUrl().equals("") && !ad.getLogoUrl().equalsIgnoreCase("null")) {
                    Picasso.with(mContext).load(URLS.IMAGE_BASE_URL + ad.getLogoUrl()).placeholder(R.mipmap.ic_empty).error(R.mipmap.ic_error).into(nativeAdIcon);

                } else {
                    nativeAdIcon.setImageResource(R.mipmap.ic_launcher);
                }

                // Wire up the View to be used for clicks and taps.
                native_ad_unit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The target URL is viewed with ACTION_VIEW. If no app can handle it,
                        // ActivityNotFoundException is caught and a toast is shown.
                        Uri uri = Uri.parse(ad.getAdTargetUrl());

                        // Create a new intent to view the AD URL
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
                        try {
                            mContext.startActivity(browserIntent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(mContext, "Couldn't load page", Toast.LENGTH_LONG).show();
                        }

                    }
                });

                nativeAdCallToAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Uri uri = Uri.parse(ad.getAdTargetUrl());

                        // Create a new intent to view the AD URL
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
                        try {
                            mContext.startActivity(browserIntent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(mContext, "Couldn't load page", Toast.LENGTH_LONG).show();
                        }

                    }
                });


            }
        }
    }

    @Override
    public int getItemCount() {
        // The ad and promo rows take the places of their beans instead of adding rows, so the
        // count is just the number of beans, footer included.
        return arrNews.size();
    }


    /**
     * Non-static so it can apply the adapter's typefaces. It holds the views for all three roles:
     * header pager, news card and footer progress bar.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout latestNewsLayout;
        TextView latestNewsTV;
        TextView viewMoreNewsTV;
        ViewPager viewPager;
        TabLayout tabLayout;
        CardView allNewsCV;

        ImageView newsImg;
        TextView newsHeaderTV, newsDateTV;
        TextView shareNewsTV, categoryTypeTV;

        ProgressBar progressent;

        public MyViewHolder(View convertView) {
            super(convertView);
            progressent = (ProgressBar) convertView.findViewById(R.id.progressent);

            latestNewsTV = (TextView) convertView.findViewById(R.id.latestNewsTV);
            latestNewsTV.setTypeface(type);

            viewMoreNewsTV = (TextView) convertView.findViewById(R.id.viewMoreNewsTV);
            viewMoreNewsTV.setTypeface(type);

            viewPager = (ViewPager) convertView.findViewById(R.id.pager);
            tabLayout = (TabLayout) convertView.findViewById(R.id.tabDots);
            allNewsCV = (CardView) convertView.findViewById(R.id.allNewsCV);

            latestNewsLayout = (RelativeLayout) convertView.findViewById(R.id.latestNewsLayout);
            newsImg = (ImageView) convertView.findViewById(R.id.newsImg);

            shareNewsTV = (TextView) convertView.findViewById(R.id.shareNewsTV);
            shareNewsTV.setTypeface(type_bold);

            newsHeaderTV = (TextView) convertView.findViewById(R.id.newsHeaderTV);
            newsHeaderTV.setTypeface(type_bold);

            newsDateTV = (TextView) convertView.findViewById(R.id.newsDateTV);
            newsDateTV.setTypeface(type);

            categoryTypeTV = (TextView) convertView.findViewById(R.id.categoryTypeTV);
            categoryTypeTV.setTypeface(type);


        }
    }


    /**
     * Non-static for the adapter's typefaces. Only fonts are set here; the title text comes from
     * the layout, and only appDesc2 is filled at bind time.
     */
    class DownloadAppHolder extends RecyclerView.ViewHolder {

        ImageView downloadCN;
        TextView appTitle2, appDesc2;

        public DownloadAppHolder(View convertView) {
            super(convertView);
            downloadCN = (ImageView) convertView.findViewById(R.id.downloadCN);

            appTitle2 = (TextView) convertView.findViewById(R.id.appTitle2);
            appTitle2.setTypeface(type_bold);

            appDesc2 = (TextView) convertView.findViewById(R.id.appDesc2);
            appDesc2.setTypeface(type);


        }
    }

}
