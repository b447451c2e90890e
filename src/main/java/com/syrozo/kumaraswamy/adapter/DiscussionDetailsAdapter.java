package com.syrozo.kumaraswamy.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syrozo.kumaraswamy.R;
import com.syrozo.kumaraswamy.bean.DiscussionDetailsBean;
import com.syrozo.kumaraswamy.utils.Constants;
import com.syrozo.kumaraswamy.utils.CropCircleTransformation;
import com.syrozo.kumaraswamy.utils.URLS;
import com.syrozo.kumaraswamy.utils.Utils;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

/**
 * Feeds one discussion: position 0 is the discussion itself (the header row the parser puts first
 * on page 1), the rows after it are replies, and the last entry is a loading footer. The footer
 * takes one slot of arrItems.
 */
public class DiscussionDetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    ArrayList<DiscussionDetailsBean> arrItems = new ArrayList<>();
    Typeface type, type_bold;
    LayoutInflater inflater;
    private final Activity context;

    String currentTime;
    /**
     * Reply count shown in the header. The caller keeps it and passes it with every update.
     */
    int replyCount = 0;
    LikeDiscussionListener mLikeDiscussionClick;
    ReplyDiscussionListener mReplyDiscussionClick;
    private long mLastClickTime = 0;
    private int HEADER_TYPE = 0;
    private int REPLY_TYPE = 1;
    private int FOOTER_TYPE = 2;
    boolean loadingFlag;

    public DiscussionDetailsAdapter(Activity context, ArrayList<DiscussionDetailsBean> arrItems, String currentTimeTemp) {
        this.context = context;
        // The caller's list is copied, so later adds or removes there do not reach the adapter.
        this.arrItems.addAll(arrItems);
        this.currentTime = currentTimeTemp;
        type = Typeface.createFromAsset(context.getAssets(), "font/Lato-Regular.ttf");
        type_bold = Typeface.createFromAsset(context.getAssets(), "font/Lato-Bold.ttf");
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        loadingFlag = true;
    }

    /**
     * Add one page of data. Page 1 (header plus first replies) replaces the list; later pages
     * hold replies only and are appended.
     */
    public void changeData(ArrayList<DiscussionDetailsBean> arrItems, String currentTimeTemp, int replyCount, int pageNo) {
        if (pageNo == 1) {
            this.arrItems.clear();
        } else if (this.arrItems.size() > 0) {
            // Drops the footer placeholder of the previous page, so only one footer stays, at the
            // end.
            this.arrItems.remove(this.arrItems.size() - 1);
        }
        this.arrItems.addAll(arrItems);
        // Empty bean used only as the footer row; its fields are never read.
        DiscussionDetailsBean temp = new DiscussionDetailsBean();
        this.arrItems.add(temp);
        this.currentTime = currentTimeTemp;
        this.replyCount = replyCount;
        notifyDataSetChanged();
    }

    /**
     * Shows a reply posted from this screen as the newest one, right below the header, and the
     * raised reply count.
     */
    public void refreshListItems(DiscussionDetailsBean reply, String currentTimeTemp, int replyCount) {
        this.arrItems.add(Math.min(1, this.arrItems.size()), reply);
        this.currentTime = currentTimeTemp;
        this.replyCount = replyCount;
        notifyDataSetChanged();
    }

    /**
     * Change loading status
     */
    public void changeLoadingStatus(Boolean loadingFlag) {
        // No notify here. The footer spinner only changes on the next bind of the last row.
        this.loadingFlag = loadingFlag;
    }

    /**
     * Change like status
     */
    public void changeLikeStatus(int pos, String likeStatus) {
        // "Y" (case-insensitive) is a like and adds one; anything else is an unlike and takes one
        // away. The display string is rebuilt from the new count so the two stay in sync.
        if (likeStatus.equalsIgnoreCase("Y")) {
            arrItems.get(pos).setLikesCount(arrItems.get(pos).getLikesCount() + 1);
        } else {
            arrItems.get(pos).setLikesCount(arrItems.get(pos).getLikesCount() - 1);
        }
        arrItems.get(pos).setLikesCountStr(Utils.parseViews(arrItems.get(pos).getLikesCount()));
        arrItems.get(pos).setLikeStatus(likeStatus);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == HEADER_TYPE) {
            holder = new HeaderHolder(inflater.inflate(R.layout.discussion_details_header, parent, false));
        } else if (viewType == FOOTER_TYPE) {
            holder = new FooterHolder(inflater.inflate(R.layout.discussion_details_footer, parent, false));
        } else {
            holder = new ReplyHolder(inflater.inflate(R.layout.discussion_reply_item, parent, false));
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder mainHolder, final int position) {
        if (mainHolder.getItemViewType() == FOOTER_TYPE) {
            FooterHolder holder = (FooterHolder) mainHolder;
            if (loadingFlag)
                holder.progressent.setVisibility(View.VISIBLE);
            else
                holder.progressent.setVisibility(View.GONE);
        } else if (mainHolder.getItemViewType() == HEADER_TYPE) {
            HeaderHolder holder = (HeaderHolder) mainHolder;
            final DiscussionDetailsBean temp = arrItems.get(position);

            holder.topicTV.setText(Html.fromHtml(temp.getTitle()));
            holder.discussionTV.setText(Html.fromHtml(temp.getDiscussion()));
            holder.byTV.setText(context.getText(R.string.by) + temp.getFirstName());
            holder.likesCountTV.setText(temp.getLikesCountStr() + " " + context.getText(R.string.likes));
            holder.replyCountTV.setText(Utils.parseViews(replyCount) + " " + context.getText(R.string.replies));

            if (temp.getLikeStatus().equalsIgnoreCase("Y")) {
                holder.likeImg.setImageResource(R.mipmap.upvote_s);
                holder.likeTV.setText(context.getText(R.string.unLike));
            } else {
                holder.likeImg.setImageResource(R.mipmap.upvote);
                holder.likeTV.setText(context.getText(R.string.like));
            }
            holder.dateTV.setText(getTime(temp.getCreatedDate()));
            if (temp.getImagePath() != null && !temp.getImagePath().equals("") && !temp.getImagePath().equalsIgnoreCase("null")) {
                holder.topicImg.setVisibility(View.VISIBLE);
                Picasso.with(context).load(URLS.IMAGE_BASE_URL + temp.getImagePath()).placeholder(R.mipmap.ic_empty).error(R.mipmap.ic_empty).into(holder.topicImg);
            } else
                holder.topicImg.setVisibility(View.GONE);
            loadProfilePic(temp.getProfilePic(), holder.byUserImg);

            holder.likeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks within Constants.clickWaitingTime of the last accepted one are
                    // ignored. Passes the status before the toggle; the row only changes through
                    // changeLikeStatus.
                    if (SystemClock.elapsedRealtime() - mLastClickTime >= Constants.clickWaitingTime) {
                        mLastClickTime = SystemClock.elapsedRealtime();
                        mLikeDiscussionClick.onClick(temp.getDiscussionId(), temp.getLikeStatus(), position);
                    }
                }
            });
            holder.replyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mReplyDiscussionClick.onClick();
                }
            });
        } else {
            ReplyHolder holder = (ReplyHolder) mainHolder;
            DiscussionDetailsBean temp = arrItems.get(position);

            holder.replyUserNameTV.setText(temp.getOtherUserFirstName());
            holder.replyTextTV.setText(temp.getReply());
            holder.replyDateTV.setText(getTime(temp.getReplyDate()));
            loadProfilePic(temp.getOtherUserProPic(), holder.replyUserImg);
        }
    }

    /**
     * Relative time needs both timestamps present and not the literal "null". Otherwise the text
     * is empty so a recycled row does not keep an old date.
     */
    private String getTime(String date) {
        if (date != null && !date.equals("") && !date.equalsIgnoreCase("null") &&
                currentTime != null && !currentTime.equals("") && !currentTime.equalsIgnoreCase("null"))
            return Utils.getTime(currentTime, date);
        return "";
    }

    /**
     * The default picture also goes through Picasso so it replaces any request still pending for
     * a recycled ImageView.
     */
    private void loadProfilePic(String profilePic, ImageView imageView) {
        if (profilePic != null && !profilePic.equals("") && !profilePic.equalsIgnoreCase("null"))
            Picasso.with(context).load(URLS.IMAGE_BASE_URL + profilePic).transform(new CropCircleTransformation()).placeholder(R.mipmap.default_pic).error(R.mipmap.default_pic).into(imageView);
        else
            Picasso.with(context).load(R.mipmap.default_pic).transform(new CropCircleTransformation()).error(R.mipmap.default_pic).into(imageView);
    }

    @Override
    public int getItemViewType(int position) {
        // The footer check comes first, so a list holding only the footer shows just the spinner.
        if (position == arrItems.size() - 1) {
            return FOOTER_TYPE;
        }
        if (position == 0) {
            return HEADER_TYPE;
        }
        return REPLY_TYPE;
    }

    @Override
    public int getItemCount() {
        // Count includes the header and the footer, since both live in arrItems.
        return arrItems.size();
    }

    /**
     * setOnLikeClickListener
     */
    public void setOnLikeClick(LikeDiscussionListener likeDiscussionObj) {
        this.mLikeDiscussionClick = likeDiscussionObj;
    }

    public interface LikeDiscussionListener {
        void onClick(String discussionId, String likeStatus, int pos);
    }

    /**
     * setOnReplyClickListener
     */
    public void setOnReplyClick(ReplyDiscussionListener replyDiscussionObj) {
        this.mReplyDiscussionClick = replyDiscussionObj;
    }

    public interface ReplyDiscussionListener {
        void onClick();
    }

    class HeaderHolder extends RecyclerView.ViewHolder {
        ImageView topicImg, likeImg;
        CircleImageView byUserImg;
        TextView topicTV, discussionTV, byTV, dateTV, likeTV, likesCountTV, replyTV, replyCountTV;
        LinearLayout likeLayout, replyLayout;

        public HeaderHolder(View convertView) {
            super(convertView);

            topicImg = (ImageView) convertView.findViewById(R.id.topicImg);
            byUserImg = (CircleImageView) convertView.findViewById(R.id.byUserImg);
            likeImg = (ImageView) convertView.findViewById(R.id.likeImg);
            // Typefaces are set once per holder, not on every bind.
            topicTV = (TextView) convertView.findViewById(R.id.topicTV);
            topicTV.setTypeface(type_bold);
            discussionTV = (TextView) convertView.findViewById(R.id.discussionTV);
            discussionTV.setTypeface(type);
            byTV = (TextView) convertView.findViewById(R.id.byTV);
            byTV.setTypeface(type);
            dateTV = (TextView) convertView.findViewById(R.id.dateTV);
            dateTV.setTypeface(type);
            likeTV = (TextView) convertView.findViewById(R.id.likeTV);
            likeTV.setTypeface(type);
            likesCountTV = (TextView) convertView.findViewById(R.id.likesCountTV);
            likesCountTV.setTypeface(type);
            replyTV = (TextView) convertView.findViewById(R.id.replyTV);
            replyTV.setTypeface(type);
            replyCountTV = (TextView) convertView.findViewById(R.id.replyCountTV);
            replyCountTV.setTypeface(type);

            likeLayout = (LinearLayout) convertView.findViewById(R.id.likeLayout);
            replyLayout = (LinearLayout) convertView.findViewById(R.id.replyLayout);
        }
    }

    class ReplyHolder extends RecyclerView.ViewHolder {
        CircleImageView replyUserImg;
        TextView replyUserNameTV, replyTextTV, replyDateTV;

        public ReplyHolder(View convertView) {
            super(convertView);

            replyUserImg = (CircleImageView) convertView.findViewById(R.id.replyUserImg);
            replyUserNameTV = (TextView) convertView.findViewById(R.id.replyUserNameTV);
            replyUserNameTV.setTypeface(type_bold);
            replyTextTV = (TextView) convertView.findViewById(R.id.replyTextTV);
            replyTextTV.setTypeface(type);
            replyDateTV = (TextView) convertView.findViewById(R.id.replyDateTV);
            replyDateTV.setTypeface(type);
        }
    }

    class FooterHolder extends RecyclerView.ViewHolder {
        ProgressBar progressent;

        public FooterHolder(View convertView) {
            super(convertView);

            progressent = (ProgressBar) convertView.findViewById(R.id.progressent);
        }
    }
}
