/*
 * Lays a delete mark over a cropped image inside a frame, and passes the stored id to a listener
 * when the mark is tapped. Callers set the bitmap and the mark's icon with initMainImages, the id
 * with setImgId, and show or hide the mark with setDeleteMode.
 */
package com.welvitor.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * An image with a delete mark in its top right corner; a tap on the mark reports the image's id.
 */
public class DelImageView extends FrameLayout {
    private ImageView mMainImage;
    private ImageView mDelImage;
    private String imgId;

    public DelImageView(Context context) {
        super(context);
        mMainImage = new ImageView(context);
        mMainImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(mMainImage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mDelImage = new ImageView(context);
        // The mark is added after the main image, so it draws on top of it; the gravity pins it to
        // the top end corner.
        addView(mDelImage, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    public void initMainImages(Bitmap bitmap, int delIconRes) {
        mMainImage.setImageBitmap(bitmap);
        mDelImage.setImageResource(delIconRes);
    }

    public void setImgId(String imgId) {
        this.imgId = imgId;
    }

    public void setDeleteMode(boolean deleteMode) {
        // GONE rather than INVISIBLE, so the hidden mark takes no space and gets no taps.
        mDelImage.setVisibility(deleteMode ? View.VISIBLE : View.GONE);
    }

    public void setOnDeleteClickListener(final onDeleteClickedListener listener) {
        mDelImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // imgId is read at tap time, so an id set after the listener still reaches it.
                // With no id set, null is passed.
                listener.onDel(imgId);
            }
        });
    }

    public interface onDeleteClickedListener {
        void onDel(String imgId);
    }
}
