/*
 * Builds the pages of a swipeable image viewer from a list of image URLs. Each page inflates
 * img_browse and loads its URL into a PhotoView through Glide, using defaultRes both while loading
 * and when loading fails. The inflated layout is both the view added to the container and the page
 * key, so isViewFromObject is an identity check and destroyItem removes that same view. Taps on
 * the photo or elsewhere on the view both call OnGestureOptListener.onClick, which must be set
 * before the first tap.
 */
package com.welvitor.ui.complaint.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.welvitor.R;

import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class MyViewPagerAdapter extends PagerAdapter {

    private Context mContext;
    private List<String> imgs;

    private int defaultRes;
    private OnGestureOptListener mOnGestureOptListener;

    public MyViewPagerAdapter(Context mContext, List<String> imgs, int defaultRes) {
        this.mContext = mContext;
        this.imgs = imgs;
        this.defaultRes = defaultRes;
    }

    @Override
    public int getCount() {
        return imgs.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so identity is enough.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // This undoes the addView in instantiateItem when the pager drops a page it no longer
        // keeps.
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        String url = imgs.get(position);
        LinearLayout imagelayout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.img_browse,
                null);// 为viewpager增加布局
        PhotoView imageView = (PhotoView) imagelayout.findViewById(R.id.img_plan);

        Glide.with(mContext).load(url).placeholder(defaultRes).error(defaultRes).into(imageView);

        // Photo taps and view taps go to the same callback, so a tap anywhere on the page counts
        // as a click.
        imageView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                mOnGestureOptListener.onClick();
            }
        });

        imageView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

            @Override
            public void onViewTap(View view, float x, float y) {
                mOnGestureOptListener.onClick();
            }
        });

        // The page must be in the container before it is returned, or the pager would have nothing
        // to show for this key.
        container.addView(imagelayout);

        return imagelayout;
    }

    public void setOnGestureOptListener(OnGestureOptListener mOnGestureOptListener) {
        this.mOnGestureOptListener = mOnGestureOptListener;
    }

    public static interface OnGestureOptListener {
        public void onClick();
    }

}
