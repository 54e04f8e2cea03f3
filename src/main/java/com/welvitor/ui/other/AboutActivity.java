/*
 * Shows a centred label with the app name and, on a second line, "v" followed by
 * Utils.getVersionName, so a version name 1.2 reads v1.2. It sends no requests, so the data hooks
 * are empty.
 */
package com.welvitor.ui.other;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welvitor.R;
import com.welvitor.ui.base.BaseActivity;
import com.welvitor.utils.Utils;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's name and version.
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void getBundles(Bundle bundle) {
    }

    @Override
    protected void initView(FrameLayout container) {
        // The title is set here because BaseActivity calls initView after finding mTitleTv.
        mTitleTv.setText("关于");
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setTextSize(18);
        text.setText(getString(R.string.app_name) + "\nv" + Utils.getVersionName(this));
        container.addView(text);
    }

    @Override
    protected void addParamObject(JSONObject paramsObj) throws JSONException {
    }

    @Override
    protected void initAllLayout(JSONObject jo, Call call) throws Exception {
    }
}
