/*
 * Shows one news item's title and content from the bundle, with the tab name passed as "name" as
 * the header title. The right header button shares the item's link through a chooser, and the
 * original-text view opens NewsDetailActivity with the same link to show the full web page.
 * getBundles fills the fields before initView reads them, so the caller's bundle must carry
 * "name", "link", "title" and "content".
 */
package com.welvitor.ui.news;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welvitor.R;
import com.welvitor.ui.base.BaseActivity;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsTextActivity extends BaseActivity implements View.OnClickListener {

    private String code;
    private TextView mNewsTitleText;
    private TextView mContentText;
    private TextView mOrigText;
    private String link;
    private String newsTitle, content;

    @Override
    protected void getBundles(Bundle bundle) {

        code = bundle.getString("code");
        // title is an inherited field; initView writes it to the header text.
        title = bundle.getString("name");
        link = bundle.getString("link");
        newsTitle = bundle.getString("title");
        content = bundle.getString("content");
    }

    @Override
    protected void initView(FrameLayout container) {

        mTitleTv.setText(title);

        mRightButton.setImageResource(R.drawable.app_share_button);
        mRightButton.setOnClickListener(this);

        // 实例化自定义布局
        View layout = View.inflate(this, R.layout.activity_news_text, null);
        // 把该布局添加到中部空白区域
        container.addView(layout);

        // The title and content views come from the inflated layout, so findViewById works only
        // after it has been added to the container.
        mNewsTitleText = (TextView) findViewById(R.id.text);
        mContentText = (TextView) findViewById(R.id.content_text);

        mNewsTitleText.setText(newsTitle);
        mContentText.setText(content);

        mOrigText = (TextView) findViewById(R.id.orig_text);
        mOrigText.setOnClickListener(this);
    }

    @Override
    protected void addParamObject(JSONObject obj) throws JSONException {

    }

    @Override
    protected void initAllLayout(JSONObject result, Call call) throws Exception {

    }

    @Override
    public void onClick(View v) {
        // Share sends the link as plain text with the app name plus the share label as subject; a
        // tap on the original-text view passes only the link, which NewsDetailActivity reads under
        // "link".
        if (v.equals(mRightButton)) {
            Intent share_intent = new Intent();
            share_intent.setAction(Intent.ACTION_SEND);
            share_intent.putExtra(Intent.EXTRA_TEXT, link);
            share_intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + "分享");
            share_intent.setType("text/plain");
            startActivity(Intent.createChooser(share_intent, "请选择分享方式"));
        } else if (v.equals(mOrigText)) {
            Bundle bundle = new Bundle();
            bundle.putString("link", link);
            forward(this, bundle, NewsDetailActivity.class, false, ANIM_TYPE.LEFT);
        }
    }
}
