/*
 * Binds a list of ReviewsBean items to review cards showing the reviewer's name, picture, review
 * text, date and a per-item progress bar. The adapter holds its own copy of the list. The fragment
 * fills it through the constructor and later replaces it with changeData, which also tells the
 * RecyclerView to redraw. Typefaces and the inflater are made once in the constructor and shared
 * by every view holder.
 */
package com.syrozo.kumaraswamy.fragments.newsDetails;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syrozo.kumaraswamy.R;
import com.syrozo.kumaraswamy.utils.URLS;
import com.syrozo.kumaraswamy.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public  class NewsReviewRecyclerAdapter extends RecyclerView.Adapter<NewsReviewRecyclerAdapter.MyViewHolder>  {

    ArrayList<ReviewsBean> arrReviews=new ArrayList<>();
    LayoutInflater inflater;
    int  selectedItem =-1;
    String userName;
    private final Activity context;

    String newsId;
    String accessToken;
    String userId;

    Typeface type, type_bold;

    /**
     * Copies the given items into this adapter's own list, so later changes to the caller's list
     * have no effect here until changeData is called.
     */
    public NewsReviewRecyclerAdapter(Activity context, ArrayList<ReviewsBean> arrReviews,String userId) {
        this.context = context;
        this.userId=userId;
        this.arrReviews.addAll(arrReviews);

        type = Typeface.createFromAsset(context.getAssets(), "font/Lato-Regular.ttf");
        type_bold = Typeface.createFromAsset(context.getAssets(), "font/Lato-Bold.ttf");
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Clearing before adding replaces the rows rather than appending them. notifyDataSetChanged
     * then makes the RecyclerView rebind every visible row.
     */
    public void changeData(ArrayList<ReviewsBean> arrReviews){
        this.arrReviews.clear();
        this.arrReviews.addAll(arrReviews);
        notifyDataSetChanged();

    }
    public void setSelectedItem(int position){
        selectedItem=position;
    }



    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.review_list_item,parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        holder.reviewerNameTV.setText(arrReviews.get(position).getFirstName());
        holder.otherCommentTV.setText(arrReviews.get(position).getReview());
        // A missing date shows "N/A"; otherwise Utils.parseDate formats the stored date.
        holder.reviewsDateTV.setText(arrReviews.get(position).getReviewDate() == null ? "N/A" : Utils.parseDate(arrReviews.get(position).getReviewDate()));
        // Both branches set visibility because holders are reused. A holder that showed the bar
        // for one item must hide it when bound to the next.
        if (arrReviews.get(position).getShowProgress() == true)
            holder.progressBar.setVisibility(View.VISIBLE);
        else
            holder.progressBar.setVisibility(View.GONE);

        // An empty picture path, or the literal text "null", gets the default picture. Otherwise
        // the path is appended to IMAGE_BASE_URL, with ic_error shown while loading and on
        // failure. Both branches load into the view, so a reused holder never keeps the previous
        // reviewer's picture.
        if (!arrReviews.get(position).getProfilePic().equals("") && !arrReviews.get(position).getProfilePic().equals("null")) {
            Picasso.with(context).load(URLS.IMAGE_BASE_URL + arrReviews.get(position).getProfilePic())
                    .placeholder(R.mipmap.ic_error).error(R.mipmap.ic_error).into(holder.reviewerImg);
        } else {
            Picasso.with(context).load(R.mipmap.default_pic).into(holder.reviewerImg);
        }

        // The listener captures the position given at bind time. Returning true marks the long
        // press as handled, so no default long-click action follows.
        holder.allCommentsCV.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (arrReviews.get(position).getTargetUserId().equals(userId)) {

                }
                return true;
            }
        });


    }


    @Override
    public int getItemCount() {
        return arrReviews.size();
    }


    /**
     * An inner, non-static class, so its constructor can apply the adapter's typefaces: bold for
     * the reviewer's name, regular for the date and review text.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        CardView allCommentsCV;
        ImageView reviewerImg;
        ProgressBar progressBar;
        TextView reviewerNameTV;
        TextView reviewsDateTV;
        TextView otherCommentTV;
        public MyViewHolder(View convertView) {
            super(convertView);

            allCommentsCV = (CardView) convertView.findViewById(R.id.allCommentsCV);
            reviewerImg = (ImageView) convertView.findViewById(R.id.reviewerImg);
            progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
            reviewerNameTV = (TextView) convertView.findViewById(R.id.reviewerNameTV);
            reviewerNameTV.setTypeface(type_bold);
            reviewsDateTV = (TextView) convertView.findViewById(R.id.reviewsDateTV);
            reviewsDateTV.setTypeface(type);
            otherCommentTV = (TextView) convertView.findViewById(R.id.otherCommentTV);
            otherCommentTV.setTypeface(type);
        }
    }
}
