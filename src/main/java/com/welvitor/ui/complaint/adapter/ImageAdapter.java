/*
 * Supplies the cells of an image-picking grid: one cell for each entry in the caller's list plus a
 * trailing "add" tile until the list reaches maxLength. Each image cell is a DelImageView decoded
 * from the entry's local path at a quarter of the device width. Its delete tap finds the entry by
 * image id and reports that index, while the add tile reports onAdd. Both go through
 * OnImageDeleteListener, which must be set before any tap. The caller owns the list, so it applies
 * deletions and additions and then refreshes the grid.
 */
package com.welvitor.ui.complaint.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welvitor.R;
import com.welvitor.level1.Level1Util;
import com.welvitor.level1.util.BitmapUtils;
import com.welvitor.ui.complaint.entity.ImageEntity;
import com.welvitor.ui.widget.DelImageView;
import com.welvitor.utils.Utils;

import java.util.List;

public class ImageAdapter extends BaseAdapter {

    private Context mContext;
    private List<ImageEntity> array;
    private OnImageDeleteListener mOnImageDeleteListener;
    /**
     * Defaults to 3 when the two-argument constructor is used.
     */
    private int maxLength = 3;
    /**
     * Computed once at construction and used as both sides of every cell and as the bitmap decode
     * size.
     */
    private int width = 0;

    public ImageAdapter(Context context, List<ImageEntity> list) {
        this(context, list, 3);
    }

    public ImageAdapter(Context context, List<ImageEntity> array, int maxLength) {
        this.mContext = context;
        this.array = array;
        this.maxLength = maxLength;
        this.width = Utils.getDeviceWidth(mContext) / 4;
    }

    @Override
    public int getCount() {
        // With maxLength 3, two images give 3 cells (the last is the add tile) and three images
        // give 3 cells with no add tile. Only exact equality hides the tile, so four images give 5
        // cells.
        if (array.size() == maxLength) {
            return array.size();
        }
        return array.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Positions at or past the end of the list are the add tile and return null.
        if (position < array.size()) {
            return array.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        // convertView is never reused, so every bind builds new views and decodes the bitmap
        // again.
        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        if (index < array.size()) {
            DelImageView imageView = new DelImageView(mContext);
            Bitmap bitmap = BitmapUtils.getBitmapFromPath(array.get(index).getLocalPath(), width, width);
            imageView.initMainImages(bitmap, R.drawable.img_del_icon);
            imageView.setImgId(array.get(index).getImgId());
            imageView.setDeleteMode(array.get(index).isEditMode());
            imageView.setOnDeleteClickListener(new DelImageView.onDeleteClickedListener() {
                @Override
                public void onDel(String imgId) {
                    // The id is looked up again at tap time rather than using the bound index, so
                    // the reported index matches the list's current order. The first equal id
                    // wins, and every entry checked before the match must have a non-null id.
                    int index = -1;
                    for (int i = 0; i < array.size(); i++) {
                        if (array.get(i).getImgId().equals(imgId)) {
                            index = i;
                            break;
                        }
                    }
                    // No callback happens when the id is no longer in the list.
                    if (-1 != index) {
                        mOnImageDeleteListener.onDelete(index);
                    }
                }
            });
            layout.addView(imageView, width, width);
        } else {
            LinearLayout addLayout = new LinearLayout(mContext);
            addLayout.setGravity(Gravity.CENTER);
            int padding = Level1Util.dip2px(mContext, 10);
            // Leaves 10 dp, converted to pixels, on the top and right only.
            addLayout.setPadding(0, padding, padding, 0);
            final ImageView imageView = new ImageView(mContext);
            imageView.setImageResource(R.drawable.pic_add_icon);
            imageView.setAdjustViewBounds(true);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addLayout.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layout.addView(addLayout, width, width);
            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mOnImageDeleteListener.onAdd();
                }
            });
        }
        return layout;
    }

    public void setOnImageDeleteListener(OnImageDeleteListener mOnImageDeleteListener) {
        this.mOnImageDeleteListener = mOnImageDeleteListener;
    }

    public static interface OnImageDeleteListener {
        public void onDelete(int index);

        public void onAdd();
    }

}
