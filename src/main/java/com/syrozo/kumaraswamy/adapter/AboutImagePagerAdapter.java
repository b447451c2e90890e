/*
 * Turns a list of image paths into swipeable pages. The constructor copies the paths, getCount
 * gives one page per path, and instantiateItem builds a center-cropped ImageView, starts a Picasso
 * load of the base address plus the path into it, and adds it so it fills the container. That
 * ImageView is also the key handed back to the pager, so isViewFromObject compares by identity and
 * destroyItem removes the very same view.
 */
package com.syrozo.kumaraswamy.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.syrozo.kumaraswamy.R;
import com.syrozo.kumaraswamy.utils.URLS;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Cover pictures of the dashboard header: one full-size picture per page, loaded from
 * IMAGE_BASE_URL plus the path.
 */
public class AboutImagePagerAdapter extends PagerAdapter {

    ArrayList<String> arrImage = new ArrayList<>();
    protected Context mContext;

    public AboutImagePagerAdapter(Context context, ArrayList<String> arrImage) {
        this.mContext = context;
        // Copying keeps later changes to the caller's list away from the pager; a null list throws
        // here.
        this.arrImage.addAll(arrImage);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Picasso.with(mContext).load(URLS.IMAGE_BASE_URL + arrImage.get(position)).placeholder(R.mipmap.ic_empty).error(R.mipmap.ic_error).into(imageView);

        container.addView(imageView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((ImageView) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        return arrImage.size();
    }
}
