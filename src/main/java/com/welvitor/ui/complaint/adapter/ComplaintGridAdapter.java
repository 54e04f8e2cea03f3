/*
 * Backs a grid of ImageEntity pictures, drawing each cell from the caller's list, which is kept by
 * reference rather than copied.
 */
package com.welvitor.ui.complaint.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.welvitor.R;
import com.welvitor.ui.complaint.entity.ImageEntity;
import com.welvitor.utils.Utils;

import java.util.List;

/**
 * A square cell per image, loaded from its thumbnail path.
 */
public class ComplaintGridAdapter extends BaseAdapter {
    private Context mContext;
    private List<ImageEntity> array;
    private int width;

    public ComplaintGridAdapter(Context context, List<ImageEntity> array) {
        this.mContext = context;
        this.array = array;
        // A quarter of the device width, e.g. 1080 / 4 = 270 pixels; integer division drops any
        // remainder.
        this.width = Utils.getDeviceWidth(context) / 4;
    }

    @Override
    public int getCount() {
        return array.size();
    }

    @Override
    public Object getItem(int position) {
        return array.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is one this method built, so the cast holds and its size and scale type
        // are already set.
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(mContext);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setLayoutParams(new AbsListView.LayoutParams(width, width));
        }
        // The placeholder shows while loading, and the same image replaces a failed or missing
        // load; into() on a reused view drops that view's earlier request.
        Glide.with(mContext).load(array.get(position).getThumbPath()).placeholder(R.drawable.default_pic)
                .error(R.drawable.default_pic).into(imageView);
        return imageView;
    }
}
