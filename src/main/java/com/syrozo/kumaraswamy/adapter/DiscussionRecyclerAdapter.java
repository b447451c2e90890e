/*
 * Shows a paged list of discussions in a RecyclerView, with a "create discussion" header at
 * position 0, ad cards at fixed positions and a trailing footer row that can show a loading
 * spinner. The host feeds data through changeData, which appends a page, or refreshListItems,
 * which replaces the list; both also set the reference time used for relative dates. Taps on the
 * header and like button go to listeners the host registers through the two setters, and taps on a
 * card or its reply area open the discussion details screen. changeLikeStatus updates the stored
 * like count and status for one row and redraws the list.
 */
package com.syrozo.kumaraswamy.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.SystemClock;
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
import android.widget.TextView;
import android.widget.Toast;

import com.syrozo.kumaraswamy.R;
import com.syrozo.kumaraswamy.bean.AdBean;
import com.syrozo.kumaraswamy.bean.DiscussionBean;
import com.syrozo.kumaraswamy.utils.Activity_Start;
import com.syrozo.kumaraswamy.utils.Constants;
import com.syrozo.kumaraswamy.utils.CropCircleTransformation;
import com.syrozo.kumaraswamy.utils.URLS;
import com.syrozo.kumaraswamy.utils.Utils;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class DiscussionRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Adapter-owned copy of the caller's items; index 0 is drawn as the header, the last index as
     * the footer, and indices 6, 12, 18 and 24 as ads, so the beans at those indices are never
     * displayed.
     */
    ArrayList<DiscussionBean> arrItems = new ArrayList<>();
    Typeface type, type_bold;
    LayoutInflater inflater;
    private final Activity context;

    /**
     * currentTime is the reference time passed with each item's created date to Utils.getTime to
     * build the date label.
     */
    String currentTime, accessToken, userName, newsId;
    CreateDiscussionListener mOnCreateDiscussionClick;
    LikeDiscussionListener mLikeDiscussionClick;
    /**
     * Time of the last accepted like tap, in SystemClock.elapsedRealtime milliseconds; it is
     * shared by all rows, so the like throttle applies across the whole list rather than per row.
     */
    private long mLastClickTime = 0;
    /**
     * View type codes returned by getItemViewType and checked in onCreateViewHolder and
     * onBindViewHolder.
     */
    private int POST_TYPE = 1;
    private int AD_TYPE = 2;
    /**
     * Adapter positions drawn as ads; onBindViewHolder maps them in order to mAds indices 0 to 3.
     */
    int adPosition1 = 6;
    int adPosition2 = 12;
    int adPosition3 = 18;
    int adPosition4 = 24;
    private ArrayList<AdBean> mAds = new ArrayList<>();
    /**
     * loadingFlag decides whether the footer row shows its spinner; it starts true and is changed
     * only by changeLoadingStatus.
     */
    boolean loggedInFlag, loadingFlag;

    /**
     * The items are copied as given with no placeholder added, so the last item passed here is the
     * one drawn as the footer until changeData or refreshListItems runs.
     */
    public DiscussionRecyclerAdapter(Activity context, ArrayList<DiscussionBean> arrItems, String currentTimeTemp, boolean loggedInFlag) {
        this.context = context;
        this.arrItems.addAll(arrItems);
        this.loggedInFlag = loggedInFlag;
        this.currentTime = currentTimeTemp;
        // Both fonts are loaded once here and applied to every row in the MyViewHolder
        // constructor.
        type = Typeface.createFromAsset(context.getAssets(), "font/Lato-Regular.ttf");
        type_bold = Typeface.createFromAsset(context.getAssets(), "font/Lato-Bold.ttf");
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        loadingFlag = true;
    }

    /**
     * Add data for list
     */
    public void changeData(ArrayList<DiscussionBean> arrItems, String currentTimeTemp, ArrayList<AdBean> ads) {
        // Drops the old footer before appending, so the list keeps exactly one trailing
        // placeholder; e.g. 11 rows (10 items plus footer) and a page of 10 give 10 + 10 + 1 = 21
        // rows. The size check skips removal when the list is empty.
        if (this.arrItems.size() > 0)
            this.arrItems.remove(this.arrItems.size() - 1);
        this.arrItems.addAll(arrItems);
        // An empty bean acts as the footer; its fields are never read because the last position
        // only toggles the spinner.
        DiscussionBean temp = new DiscussionBean();
        this.arrItems.add(temp);
        this.currentTime = currentTimeTemp;
        // Ads are replaced as a whole on every page load; onBindViewHolder uses them only when
        // more than three are present.
        mAds.clear();
        mAds.addAll(ads);
        notifyDataSetChanged();
    }

    /**
     * Refresh list with new data
     */
    public void refreshListItems(ArrayList<DiscussionBean> arrItems, String currentTimeTemp) {
        // Replaces every item, then adds a new footer; mAds is left as the last changeData set it.
        this.arrItems.clear();
        this.arrItems.addAll(arrItems);
        DiscussionBean temp = new DiscussionBean();
        this.arrItems.add(temp);
        this.currentTime = currentTimeTemp;
        notifyDataSetChanged();
    }

    /**
     * Change loading status
     */
    public void changeLoadingStatus(Boolean loading) {
        // Does not notify the adapter, so the spinner changes only when the footer row is next
        // bound.
        loadingFlag = loading;
    }

    /**
     * Change like status
     */
    public void changeLikeStatus(int pos, String likeStatus) {
        // Any status other than "Y" (case-insensitive) counts as an unlike; e.g. a count of 4
        // becomes 5 for "Y" and 3 otherwise, and the display string is rebuilt from the new count
        // with Utils.parseViews. pos is an index into arrItems, which is also the adapter
        // position.
        if (likeStatus.equalsIgnoreCase("Y")) {
            arrItems.get(pos).setLikesCount(arrItems.get(pos).getLikesCount() + 1);
            arrItems.get(pos).setLikesCountStr(Utils.parseViews(arrItems.get(pos).getLikesCount()));
        } else {
            arrItems.get(pos).setLikesCount(arrItems.get(pos).getLikesCount() - 1);
            arrItems.get(pos).setLikesCountStr(Utils.parseViews(arrItems.get(pos).getLikesCount()));
        }
        arrItems.get(pos).setLikeStatus(likeStatus);
        // Redraws every row, not only the changed one.
        notifyDataSetChanged();
    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        View inflatedView;
        // Ad positions get the ad layout and holder; every other position, including the header
        // and footer, gets the discussion layout.
        if (viewType == AD_TYPE) {
            inflatedView = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.fb_news_details, parent, false);
            holder = new AdHolder(inflatedView);
        } else {
            inflatedView = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.discussion_list_item, parent, false);
            holder = new MyViewHolder(inflatedView);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder mainHolder, final int position) {
        // Ads are bound only when at least four are loaded; otherwise the ad row keeps whatever
        // its layout shows on inflation or from an earlier bind.
        if (mainHolder.getItemViewType() == AD_TYPE) {
            if (mAds.size() > 3) {
                if (position == adPosition1) {
                    ((AdHolder) mainHolder).bindView(mAds.get(0), context);
                } else if (position == adPosition2) {
                    ((AdHolder) mainHolder).bindView(mAds.get(1), context);
                } else if (position == adPosition3) {
                    ((AdHolder) mainHolder).bindView(mAds.get(2), context);
                } else if (position == adPosition4) {
                    ((AdHolder) mainHolder).bindView(mAds.get(3), context);
                }
            }
        } else {
            final MyViewHolder holder = (MyViewHolder) mainHolder;
            // The footer row hides the card and shows the spinner only while loadingFlag is true.
            if (position == arrItems.size() - 1) {
                holder.cardView.setVisibility(View.GONE);
                if (loadingFlag)
                    holder.progressent.setVisibility(View.VISIBLE);
                else
                    holder.progressent.setVisibility(View.GONE);
            } else {
                holder.progressent.setVisibility(View.GONE);
                // The header row shows only the create prompt and hides the card, so the bean at
                // index 0 is not drawn.
                if (position == 0) {
                    holder.createDiscussionTV.setVisibility(View.VISIBLE);
                    holder.cardView.setVisibility(View.GONE);
                } else {
                    holder.createDiscussionTV.setVisibility(View.GONE);
                    holder.cardView.setVisibility(View.VISIBLE);
                    DiscussionBean temp = arrItems.get(position);

                    holder.topicTV.setText(Html.fromHtml(temp.getTitle()));
                    holder.discussionTV.setText(Html.fromHtml(temp.getDiscussion()));
                    holder.byTV.setText(context.getText(R.string.by) + temp.getFirstName());
                    // The summary is hidden when both counts are zero, otherwise it shows
                    // whichever counts are non-zero; e.g. 3 likes and 0 replies gives the likes
                    // text alone, and 3 likes and 2 replies gives "3 likes / 2 replies" with
                    // localized words. The text uses the bean's preformatted count strings.
                    if (temp.getReplyCount() == 0 && temp.getLikesCount() == 0) {
                        holder.noOfReplyTV.setVisibility(View.GONE);
                    } else {
                        holder.noOfReplyTV.setVisibility(View.VISIBLE);
                        if (temp.getReplyCount() == 0) {
                            holder.noOfReplyTV.setText(temp.getLikesCountStr() + " " + context.getText(R.string.likes));
                        } else if (temp.getLikesCount() == 0) {
                            holder.noOfReplyTV.setText(temp.getReplyCountStr() + " " + context.getText(R.string.replies));
                        } else {
                            holder.noOfReplyTV.setText(temp.getLikesCountStr() + " " + context.getText(R.string.likes) + " / " + temp.getReplyCountStr() + " " + context.getText(R.string.replies));
                        }
                    }

                    // Assumes a non-null like status; "Y" in any case shows the selected icon and
                    // the unlike label.
                    if (temp.getLikeStatus().equalsIgnoreCase("Y")) {
                        holder.likeImg.setImageResource(R.mipmap.upvote_s);
                        holder.likeTV.setText(context.getText(R.string.unLike));
                    } else {
                        holder.likeImg.setImageResource(R.mipmap.upvote);
                        holder.likeTV.setText(context.getText(R.string.like));
                    }
                    // A relative date is shown only when both the created date and currentTime are
                    // non-null, non-empty and not the literal "null"; otherwise the label is
                    // cleared so a recycled row shows no stale date.
                    if (temp.getCreatedDate() != null && !temp.getCreatedDate().equals("") && !temp.getCreatedDate().equalsIgnoreCase("null") &&
                            currentTime != null && !currentTime.equals("") && !currentTime.equalsIgnoreCase("null"))
                        holder.dateTV.setText(Utils.getTime(currentTime, temp.getCreatedDate()));
                    else
                        holder.dateTV.setText("");
                    if (temp.getImagePath() != null && !temp.getImagePath().equals("") && !temp.getImagePath().equalsIgnoreCase("null")) {
                        // Recycled views may have had the image hidden
                        holder.topicImg.setVisibility(View.VISIBLE);
                        // Image paths are relative and are joined to URLS.IMAGE_BASE_URL before
                        // loading.
                        Picasso.with(context).load(URLS.IMAGE_BASE_URL + temp.getImagePath()).placeholder(R.mipmap.ic_empty).error(R.mipmap.ic_empty).into(holder.topicImg);
                    } else
                        holder.topicImg.setVisibility(View.GONE);
                    // Both branches load into the avatar with the circle crop, so a recycled row
                    // always replaces any previous user's picture.
                    if (temp.getProfilePic() != null && !temp.getProfilePic().equals("") && !temp.getProfilePic().equalsIgnoreCase("null"))
                        Picasso.with(context).load(URLS.IMAGE_BASE_URL + temp.getProfilePic()).transform(new CropCircleTransformation()).placeholder(R.mipmap.default_pic).error(R.mipmap.default_pic).into(holder.byUserImg);
                    else
                        Picasso.with(context).load(R.mipmap.default_pic).transform(new CropCircleTransformation()).error(R.mipmap.default_pic).into(holder.byUserImg);
                }

                // Listeners are set only for header and content rows, not the footer; a header tap
                // needs setOnCreateDiscussionClick to have been called first.
                holder.createDiscussionTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnCreateDiscussionClick.onClick();
                    }
                });
                // position is captured when the row is bound; each notifyDataSetChanged rebinds
                // the rows, so the captured index is renewed.
                holder.cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Activity_Start.discussionDetails(context, arrItems.get(position).getDiscussionId());
                    }
                });

                holder.likeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taps within Constants.clickWaitingTime milliseconds of the last accepted
                        // tap are ignored; e.g. after a tap accepted at 1000 ms, the next one
                        // counts only at 1000 plus that wait or later.
                        if (SystemClock.elapsedRealtime() - mLastClickTime >= Constants.clickWaitingTime) {
                            mLastClickTime = SystemClock.elapsedRealtime();
                            // Sends the current status so the listener knows which way to toggle,
                            // and the position so it can call changeLikeStatus for the same row.
                            mLikeDiscussionClick.onClick(arrItems.get(position).getDiscussionId(), arrItems.get(position).getLikeStatus(), position);
                        }
                    }
                });
                holder.replyLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Activity_Start.discussionDetails(context, arrItems.get(position).getDiscussionId());
                    }
                });
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Ad positions are fixed whatever the list length or number of ads, so an ad row replaces
        // the item at that index.
        if (position == adPosition1 || position == adPosition2 || position == adPosition3 || position == adPosition4) {
            return AD_TYPE;
        }
        return POST_TYPE;
    }

    @Override
    public int getItemCount() {
        // The count covers the header and footer rows as well as the items.
        return arrItems.size();
    }

    /**
     * setOnCreateDiscussionListener
     */
    public void setOnCreateDiscussionClick(CreateDiscussionListener createDiscussionObj) {
        this.mOnCreateDiscussionClick = createDiscussionObj;
    }

    public interface CreateDiscussionListener {
        void onClick();
    }

    /**
     * setOnLikeClickListener
     */
    public void setOnLikeClick(LikeDiscussionListener likeDiscussionObj) {
        this.mLikeDiscussionClick = likeDiscussionObj;
    }

    public interface LikeDiscussionListener {
        void onClick(String discussionId, String likeStatus, int position);
    }


    /**
     * One layout holds the header prompt, the card and the spinner; onBindViewHolder shows one of
     * them per position by toggling visibility.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressent;
        CardView cardView;
        ImageView topicImg, likeImg;
        CircleImageView byUserImg;
        TextView createDiscussionTV, topicTV, discussionTV, byTV, dateTV, replyTV, noOfReplyTV, likeTV;
        LinearLayout likeLayout, replyLayout;

        public MyViewHolder(View convertView) {
            super(convertView);

            progressent = (ProgressBar) convertView.findViewById(R.id.progressent);
            cardView = (CardView) convertView.findViewById(R.id.cardView);
            topicImg = (ImageView) convertView.findViewById(R.id.topicImg);
            byUserImg = (CircleImageView) convertView.findViewById(R.id.byUserImg);
            likeImg = (ImageView) convertView.findViewById(R.id.likeImg);
            createDiscussionTV = (TextView) convertView.findViewById(R.id.createDiscussionTV);
            createDiscussionTV.setTypeface(type_bold);
            topicTV = (TextView) convertView.findViewById(R.id.topicTV);
            topicTV.setTypeface(type_bold);
            discussionTV = (TextView) convertView.findViewById(R.id.discussionTV);
            discussionTV.setTypeface(type);
            byTV = (TextView) convertView.findViewById(R.id.byTV);
            byTV.setTypeface(type);
            dateTV = (TextView) convertView.findViewById(R.id.dateTV);
            dateTV.setTypeface(type);
            replyTV = (TextView) convertView.findViewById(R.id.replyTV);
            replyTV.setTypeface(type);
            noOfReplyTV = (TextView) convertView.findViewById(R.id.noOfReplyTV);
            noOfReplyTV.setTypeface(type);
            likeTV = (TextView) convertView.findViewById(R.id.likeTV);
            likeTV.setTypeface(type);

            likeLayout = (LinearLayout) convertView.findViewById(R.id.likeLayout);
            replyLayout = (LinearLayout) convertView.findViewById(R.id.replyLayout);

        }
    }

    /**
     * Static, so it holds no adapter reference; the Activity needed for strings, images and
     * intents is passed to bindView.
     */
    public static class AdHolder extends RecyclerView.ViewHolder {
        ImageView nativeAdIcon, nativeAdMedia;
        TextView nativeAdTitle, nativeAdSocialContext, nativeAdBody;
        Button nativeAdCallToAction;
        LinearLayout native_ad_unit;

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

        public void bindView(final AdBean ad, final Activity mContext) {
            // A null ad shows loading and error texts and attaches no click handlers.
            if (ad == null) {
                nativeAdTitle.setText(mContext.getText(R.string.loading));
                nativeAdBody.setText(mContext.getText(R.string.adLoadingError));
            } else {
                nativeAdTitle.setText(ad.getHeading());
                nativeAdBody.setText(ad.getDescription());
                nativeAdSocialContext.setText(ad.getPromoText());
                nativeAdCallToAction.setText(ad.getButtonText());
                // The banner and the logo each fall back to the launcher icon when their path is
                // null, empty or the literal "null".
                if (ad.getImageBannerPath() != null && !ad.getImageBannerPath().equals("") && !ad.getImageBannerPath().equalsIgnoreCase("null"))
                    Picasso.with(mContext).load(URLS.IMAGE_BASE_URL + ad.getImageBannerPath()).placeholder(R.mipmap.ic_empty).error(R.mipmap.ic_error).into(nativeAdMedia);
                else
                    nativeAdMedia.setImageResource(R.mipmap.ic_launcher);
                if (ad.getLogoUrl() != null && !ad.getLogoUrl().equals("") && !ad.getLogoUrl().equalsIgnoreCase("null"))
                    Picasso.with(mContext).load(URLS.IMAGE_BASE_URL + ad.getLogoUrl()).placeholder(R.mipmap.ic_empty).error(R.mipmap.ic_error).into(nativeAdIcon);
                else
                    nativeAdIcon.setImageResource(R.mipmap.ic_launcher);

                // Both the whole ad unit and its button open the ad's target URL with an
                // ACTION_VIEW intent, and show a toast when no activity can handle it.
                native_ad_unit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Uri uri = Uri.parse(ad.getAdTargetUrl());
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
                    public void onClick(View v) {
                        Uri uri = Uri.parse(ad.getAdTargetUrl());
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
}
