/*
 * Pages through a list of image paths in a ViewPager, inflating one zoomable image page per
 * position and loading URLS.IMAGE_BASE_URL plus that path into it with Picasso. instantiateItem
 * adds the page to the container and returns its root, which destroyItem later removes and
 * isViewFromObject compares by identity.
 */
package com.syrozo.kumaraswamy.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.syrozo.kumaraswamy.R;
import com.syrozo.kumaraswamy.utils.TouchImageView;
import com.syrozo.kumaraswamy.utils.URLS;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ImageDetailsPagerAdapter extends PagerAdapter {

    ArrayList<String> arrImage = new ArrayList<>();
    protected Context mContext;
    LayoutInflater mLayoutInflater;

    public ImageDetailsPagerAdapter(Context context, ArrayList<String> arrImage) {
        this.mContext = context;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.arrImage.addAll(arrImage);
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast assumes the image_details layout's root is a RelativeLayout, since the object
        // is the view instantiateItem returned.
        container.removeView((RelativeLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = mLayoutInflater.inflate(R.layout.image_details, container, false);

        TouchImageView imageView = (TouchImageView) itemView.findViewById(R.id.imageView);
        // The error icon is also used as the placeholder while the image loads.
        Picasso.with(mContext).load(URLS.IMAGE_BASE_URL + arrImage.get(position)).placeholder(R.mipmap.ic_error).error(R.mipmap.ic_error).into(imageView);

        container.addView(itemView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        return itemView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity check; the page view itself serves as the key object.
        return view == ((RelativeLayout) object);
    }

    @Override
    public int getCount() {
        return arrImage.size();
    }
}
