/*
 * Shows a list of notifications in a RecyclerView, one row per NotificationsBean, with a heading,
 * a description, a time measured against a reference time, and an optional remote image. The
 * adapter keeps its own copy of the items and the reference time. changeData replaces both and
 * redraws every row. Fonts are loaded once in the constructor and applied when each row is
 * created, while the text and image are filled in on every bind. Row taps go to a listener that
 * must be set with setOnItemClickListener before any row is tapped.
 */
package com.syrozo.kumaraswamy.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrozo.kumaraswamy.R;
import com.syrozo.kumaraswamy.bean.NotificationsBean;
import com.syrozo.kumaraswamy.utils.URLS;
import com.syrozo.kumaraswamy.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.ViewHolder>{

    private final Activity context;
    LayoutInflater inflater;
    /**
     * Holds its own copy of the items, because the caller's list is copied in. Later changes to
     * that list show only after changeData.
     */
    ArrayList<NotificationsBean> alist = new ArrayList<>();

    Typeface type,type_bold;
    OnItemClickListener mOnItemClickListener;
    /**
     * Reference time that row dates are measured against. The strings null, "" and "null" all
     * count as missing.
     */
    String currentTime;

    public NotificationAdapter(Activity context, ArrayList<NotificationsBean> items, String currentTimeTemp) {
        this.context = context;
        alist.addAll(items);
        currentTime = currentTimeTemp;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Loaded once here and shared by every row, so no font is read from assets during binding.
        type = Typeface.createFromAsset(context.getAssets(), "font/Lato-Regular.ttf");
        type_bold = Typeface.createFromAsset(context.getAssets(), "font/Lato-Bold.ttf");

    }

    @Override
    public NotificationAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.notification_list_item, parent, false);
        return new ViewHolder(view);

    }

    /**
     * Drops every old row, takes the new items and reference time, then redraws the whole list.
     */
    public void changeData(ArrayList<NotificationsBean> items, String currentTimeTemp) {
        alist.clear();
        alist.addAll(items);
        currentTime = currentTimeTemp;
        notifyDataSetChanged();
    }

    /**
     * Looks up the row views once per created row. The typefaces are set here because they never
     * change between binds.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout notificationImgLayout;
        TextView notificationTimeTV,notificationHeaderTV,notificationDetailsTV;
        TextView shareTV;
        ImageView notificationImg;
        LinearLayout notificationLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            notificationLayout = (LinearLayout) itemView.findViewById(R.id.notificationLayout);
            notificationImgLayout = (RelativeLayout) itemView.findViewById(R.id.notificationImgLayout);
            notificationImg = (ImageView)itemView.findViewById(R.id.notificationImg);
            notificationHeaderTV = (TextView)itemView.findViewById(R.id.notificationHeaderTV);
            notificationHeaderTV.setTypeface(type_bold);
            notificationDetailsTV = (TextView)itemView.findViewById(R.id.notificationDetailsTV);
            notificationDetailsTV.setTypeface(type);
            notificationTimeTV = (TextView)itemView.findViewById(R.id.notificationTimeTV);
            notificationTimeTV.setTypeface(type);

        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final NotificationsBean temp = alist.get(position);
        holder.notificationHeaderTV.setText(alist.get(position).getNotification());
        holder.notificationDetailsTV.setText(alist.get(position).getDescription());
        String date = alist.get(position).getCreateDate();
        if (date!= null && !date.equalsIgnoreCase("null") && !date.equalsIgnoreCase(""))
            holder.notificationTimeTV.setText(Utils.parseDate(date));
        else
            holder.notificationTimeTV.setText(date);



        // Shows a relative time only when both the item date and currentTime are present (not
        // null, "" or "null"). Otherwise the time is set to blank, so a recycled row never keeps
        // an older row's time.
        if (date!= null && !date.equals("") && !date.equals("null") && currentTime!= null && !currentTime.equals("") && !currentTime.equals("null"))
            holder.notificationTimeTV.setText(Utils.getTime(currentTime, date));
        else
            holder.notificationTimeTV.setText("");

        // Rows of type 15 show no image area at all. Every other type shows it, with the remote
        // picture or the empty placeholder.
        if (temp.getType() == 15) {
            holder.notificationImgLayout.setVisibility(View.GONE);
        } else {
            holder.notificationImgLayout.setVisibility(View.VISIBLE);
            String imagePath = temp.getImagePath();
            if (imagePath != null && !imagePath.equalsIgnoreCase("null") && !imagePath.equals("")) {
                // The stored path is appended to the image base URL. The placeholder shows while
                // loading and the error image if the load fails.
                Picasso.with(context).load(URLS.IMAGE_BASE_URL + imagePath).placeholder(R.mipmap.ic_empty)
                        .error(R.mipmap.ic_error).into(holder.notificationImg);
            } else {
                // A load still pending for this recycled row would replace the empty picture.
                Picasso.with(context).cancelRequest(holder.notificationImg);
                holder.notificationImg.setImageResource(R.mipmap.ic_empty);
            }
        }

        // The listener field is read at tap time, so it must be set before any tap or the call
        // fails on null. The item is looked up by the position this row was bound with.
        holder.notificationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NotificationsBean temp = alist.get(position);
                mOnItemClickListener.onClick(temp.getType(), temp.getTargetId(), temp.getNotification(), temp.getDescription(), temp.getImagePath());
            }
        });

    }

    public void setOnItemClickListener(OnItemClickListener mOnClickListener) {
        this.mOnItemClickListener = mOnClickListener;
    }

    public interface OnItemClickListener {
        void onClick(int type,String id,String heading,String description,String imagePath);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id belongs to a place in the list, not to an item,
        // and changes when the list changes.
        return position;
    }

    @Override
    public int getItemCount() {
        return alist.size();
    }
}
