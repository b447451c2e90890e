/*
 * Shows the user's own uploaded news as a list of rows, each with a heading, an upload date, a
 * status in bold red, a small thumbnail and an optional category label. Tapping a row opens the
 * news detail screen. The adapter keeps its own list: the constructor and changeData copy the
 * given items into arrNews, and rows are read only from that copy. The constructor loads the two
 * fonts before any holder exists, because each MyViewHolder applies them when it is created.
 */
package com.syrozo.kumaraswamy.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrozo.kumaraswamy.R;
import com.syrozo.kumaraswamy.bean.NewsBean;
import com.syrozo.kumaraswamy.utils.Activity_Start;
import com.syrozo.kumaraswamy.utils.Constants;
import com.syrozo.kumaraswamy.utils.URLS;
import com.syrozo.kumaraswamy.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MyNewsUploadsRecyclerAdapter extends RecyclerView.Adapter<MyNewsUploadsRecyclerAdapter.MyViewHolder> {

    private final Activity context;
    /**
     * Adapter-owned copy of the rows. Changes the caller makes to its own list show only after
     * changeData copies them in.
     */
    ArrayList<NewsBean> arrNews = new ArrayList<>();
    Typeface type;
    Typeface type_bold;
    LayoutInflater inflater;


    private long mLastClickTime = 0;

    /**
     * Set by a row's click listener to the tapped item's id just before the detail screen is
     * opened.
     */
    String newsId;
    String userName;
    String accessToken;

    public MyNewsUploadsRecyclerAdapter(Activity context, ArrayList<NewsBean> arrNews) {
        this.context = context;
        this.arrNews.addAll(arrNews);
        // Loaded once here so each new holder can reuse them. MyViewHolder reads these fields in
        // its constructor, so they must be set before onCreateViewHolder runs.
        type = Typeface.createFromAsset(context.getAssets(), "font/Lato-Regular.ttf");
        type_bold = Typeface.createFromAsset(context.getAssets(), "font/Lato-Bold.ttf");
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Replaces every row rather than appending: clear, then copy, then notifyDataSetChanged to
     * rebind all visible rows. An empty list leaves the adapter with zero rows.
     */
    public void changeData(ArrayList<NewsBean> arrNews) {
        this.arrNews.clear();
        this.arrNews.addAll(arrNews);
        notifyDataSetChanged();
    }

    @Override
    public MyNewsUploadsRecyclerAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.my_news_uploads, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyNewsUploadsRecyclerAdapter.MyViewHolder holder, final int position) {

        holder.allNewsLayout.setVisibility(View.VISIBLE);

        holder.newsHeaderTV.setText(arrNews.get(position).getHeading2());
        // A null upload date shows "N/A"; any other value, including an empty string, goes through
        // Utils.parseDate.
        holder.newsDateTV.setText(arrNews.get(position).getUploadDate() == null ? "N/A" : Utils.parseDate(arrNews.get(position).getUploadDate()));

        // Html.fromHtml renders the status value in bold red after the plain "Status:" label.
        holder.newsStatusTV.setText(Html.fromHtml("Status: <b><font color='red'>" + arrNews.get(position).getStatus() + "</b>"));



        // A blank or literal "null" path falls back to the error icon. The URL uses the file name
        // after the last "/" of the path, e.g. "news/a.jpg" and "a.jpg" give "a.jpg".
        if (!arrNews.get(position).getPath().equals("") && !arrNews.get(position).getPath().equalsIgnoreCase("null")) {
            Picasso.with(context).load(URLS.IMAGE_BASE_URL + URLS.IMAGE_NEWS_SMALL_SIZE_PREFIX + Utils.fileName(arrNews.get(position).getPath()))
                    .placeholder(R.mipmap.ic_error)
                    .error(R.mipmap.ic_error)
                    .into(holder.newsImg);
        } else {
            // A load still pending for this recycled row would replace the error icon.
            Picasso.with(context).cancelRequest(holder.newsImg);
            holder.newsImg.setImageResource(R.mipmap.ic_error);
        }


        // The category label is hidden when the name is empty, "null" or "Not Set", with the last
        // two matched case-insensitively. GONE collapses its space. Both branches set visibility
        // because a recycled holder may still carry the previous row's state.
        if (!arrNews.get(position).getCategoryName().equals("") && !arrNews.get(position).getCategoryName().equalsIgnoreCase("null") && !arrNews.get(position).getCategoryName().equalsIgnoreCase("Not Set")) {
            holder.categoryTV.setVisibility(View.VISIBLE);
            holder.categoryTV.setText(arrNews.get(position).getCategoryName());
        } else {
            holder.categoryTV.setVisibility(View.GONE);
        }


        // A new listener is set on every bind and holds this bind's position. The item's id is
        // read from arrNews at that position when the tap happens.
        holder.allNewsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newsId = arrNews.get(position).getNewsId();
                Activity_Start.myNewsDetails(context, newsId, Constants.NEWS_DETAILS_NEWS);
            }
        });

    }

    @Override
    public int getItemCount() {
        return arrNews.size();
    }


    /**
     * Non-static so its constructor can read the adapter's typefaces. View lookups and font setup
     * happen once per holder, not on every bind.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        LinearLayout allNewsLayout;
        ImageView newsImg;
        TextView newsHeaderTV, newsDateTV, categoryTV, newsStatusTV;

        public MyViewHolder(View convertView) {
            super(convertView);
            allNewsLayout = (LinearLayout) convertView.findViewById(R.id.allNewsLayout);
            newsImg = (ImageView) convertView.findViewById(R.id.newsImg);

            newsHeaderTV = (TextView) convertView.findViewById(R.id.newsHeaderTV);
            newsHeaderTV.setTypeface(type_bold);

            newsDateTV = (TextView) convertView.findViewById(R.id.newsDateTV);
            newsDateTV.setTypeface(type);

            categoryTV = (TextView) convertView.findViewById(R.id.categoryTV);
            categoryTV.setTypeface(type);


            newsStatusTV = (TextView) convertView.findViewById(R.id.newsStatusTV);
            newsStatusTV.setTypeface(type);
        }
    }
}
