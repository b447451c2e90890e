/*
 * Shows leaders in a RecyclerView grid, each cell with a party logo, a leader photo and a name
 * loaded from the stored list. A tap passes the chosen leader's name, id, Facebook id, website and
 * party logo to the hosting LandingScreenTemp, which switches to the leader details fragment, so
 * the adapter must be built with that activity. changeData replaces the list and redraws it.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrozo.kumaraswamy.LandingScreenTemp;
import com.syrozo.kumaraswamy.R;
import com.syrozo.kumaraswamy.bean.LeaderBean;
import com.syrozo.kumaraswamy.utils.URLS;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class LeadersGridRecyclerAdapter extends RecyclerView.Adapter<LeadersGridRecyclerAdapter.MyViewHolder> {

    /**
     * Adapter-owned copy of the caller's list, so later changes to the caller's list are not seen
     * until changeData.
     */
    ArrayList<LeaderBean> arrItems = new ArrayList<>();
    /**
     * Loaded in the constructor but not applied to any view in this adapter.
     */
    Typeface type, type_bold;
    LayoutInflater inflater;
    private final Activity context;


    public LeadersGridRecyclerAdapter(Activity context, ArrayList<LeaderBean> arrItems) {
        this.context = context;
        this.arrItems.addAll(arrItems);
        type = Typeface.createFromAsset(context.getAssets(), "font/Lato-Regular.ttf");
        type_bold = Typeface.createFromAsset(context.getAssets(), "font/Lato-Bold.ttf");
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Add data for list
     */
    public void changeData(ArrayList<LeaderBean> arrItems) {
        // Full replacement: clears, copies and redraws every cell.
        this.arrItems.clear();
        this.arrItems.addAll(arrItems);
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.leaders_gridviewitem, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        // Forced visible on every bind so a recycled cell always shows.
        holder.otherLayout.setVisibility(View.VISIBLE);

        // Each image loads from URLS.IMAGE_BASE_URL plus its relative path and uses the large
        // empty image while loading or on error; a null, empty or literal "null" path sets the
        // launcher icon, so a recycled cell never keeps an earlier leader's image.
        if (arrItems.get(position).getPartyLogo() != null && !arrItems.get(position).getPartyLogo().equals("") && !arrItems.get(position).getPartyLogo().equalsIgnoreCase("null"))
            Picasso.with(context).load(URLS.IMAGE_BASE_URL + arrItems.get(position).getPartyLogo()).placeholder(R.mipmap.ic_empty_large).error(R.mipmap.ic_empty_large).into(holder.partyLogo);
        else
            holder.partyLogo.setImageResource(R.mipmap.ic_launcher);
        if (arrItems.get(position).getLeaderImage() != null && !arrItems.get(position).getLeaderImage().equals("") && !arrItems.get(position).getLeaderImage().equalsIgnoreCase("null"))
            Picasso.with(context).load(URLS.IMAGE_BASE_URL + arrItems.get(position).getLeaderImage()).placeholder(R.mipmap.ic_empty_large).error(R.mipmap.ic_empty_large).into(holder.gridImage);
        else
            holder.gridImage.setImageResource(R.mipmap.ic_launcher);
        holder.leadername.setText(arrItems.get(position).getLeaderFullName());

        holder.otherLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast throws ClassCastException if the adapter was built with any other
                // Activity.
                LandingScreenTemp landing = (LandingScreenTemp) context;
                // position is captured at bind time; changeData's notifyDataSetChanged rebinds
                // cells, so it is renewed after each data change.
                landing.changeToLeaderDetailsFragment(arrItems.get(position).getLeaderFullName(), arrItems.get(position).getLeaderId(), arrItems.get(position).getFacebookId(), arrItems.get(position).getWebsite(), arrItems.get(position).getPartyLogo());
            }
        });
    }

    @Override
    public int getItemCount() {
        return arrItems.size();
    }

    /**
     * Holds the cell's layout, the two images and the name label.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout otherLayout;
        ImageView gridImage, partyLogo;
        TextView leadername;

        public MyViewHolder(View convertView) {
            super(convertView);
            otherLayout = (RelativeLayout) convertView.findViewById(R.id.otherLayout);
            gridImage = (ImageView) convertView.findViewById(R.id.leadergrid_image);
            partyLogo = (ImageView) convertView.findViewById(R.id.partyLogo);
            leadername = (TextView) convertView.findViewById(R.id.leadername);
        }
    }

}
