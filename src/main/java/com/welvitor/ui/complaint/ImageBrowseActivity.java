/*
 * Full-screen image pager that starts at a given image and shows a "current/total" counter.
 * getBundles reads the start position, the list of image paths and an optional placeholder
 * drawable; initView then builds the pager from them, so the bundle must supply "imgs". Tapping an
 * image calls back, which restores the window's fullscreen flag before finishing.
 */
package com.welvitor.ui.complaint;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welvitor.R;
import com.welvitor.ui.base.BaseActivity;
import com.welvitor.ui.complaint.adapter.MyViewPagerAdapter;

import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageBrowseActivity extends BaseActivity {

    /**
     * Placeholder drawable passed to the pager adapter.
     */
    private int defaultRes;
    private TextView mIndexText;

    @Override
    protected void getBundles(Bundle bundle) {
        mPosition = bundle.getInt("position", 0);
        imgs = bundle.getStringArrayList("imgs");
        defaultRes = bundle.getInt("default", 0);
        // A missing or zero "default" entry falls back to R.drawable.default_pic.
        if (defaultRes == 0) {
            defaultRes = R.drawable.default_pic;
        }
    }

    private ViewPager mViewPager;
    private List<String> imgs;
    private int mPosition;

    @Override
    protected void addParamObject(JSONObject param) throws JSONException {

    }

    @Override
    protected void initAllLayout(JSONObject json, Call call) throws Exception {

    }


    @Override
    protected void initView(FrameLayout content) {
        // The base title bar is hidden so images fill the screen.
        mTitleLayout.setVisibility(View.GONE);
        View layout = View.inflate(this, R.layout.activity_image_browse, null);
        content.addView(layout);

        mIndexText = (TextView) findViewById(R.id.index_text);
        // Counter is one-based: position 0 of 5 images shows "1/5".
        mIndexText.setText((mPosition + 1) + "/" + imgs.size());
        mViewPager = (ViewPager) findViewById(R.id.imgs_viewpager);
        // Keeps two pages on each side of the current one alive.
        mViewPager.setOffscreenPageLimit(2);
        MyViewPagerAdapter adapter = new MyViewPagerAdapter(
                this, imgs, defaultRes);
        mViewPager.setAdapter(adapter);
        mViewPager.setCurrentItem(mPosition);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Updated while scrolling, using the page at the left edge of the scroll.
                mIndexText.setText((position + 1) + "/" + imgs.size());
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        adapter.setOnGestureOptListener(new MyViewPagerAdapter.OnGestureOptListener() {
            @Override
            public void onClick() {
                back();
            }
        });
    }

    @Override
    public void back() {
        // Forces the window out of fullscreen before finish so the previous screen is not left
        // fullscreen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        finish();
    }

}
