/*
 * Shows a web page for a link passed in the bundle inside a WebView, under a header set to the
 * original-article label, and lets the user share that link. getBundles stores the link before
 * initView loads it, so the caller must put the URL in the bundle under "link". The WebView client
 * shows a loading dialog when a page starts and dismisses it when it finishes. addParamObject and
 * initAllLayout are empty, and all content arrives through the WebView.
 */
package com.welvitor.ui.news;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.welvitor.R;
import com.welvitor.level1.ui.MyWebView;
import com.welvitor.ui.base.BaseActivity;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Article URL from the bundle; it is both loaded into the WebView and sent as the text of a
     * share.
     */
    private String link;

    private WebView mWebView;

    @Override
    protected void getBundles(Bundle bundle) {
        link = bundle.getString("link");
    }

    @Override
    protected void initView(FrameLayout container) {

        mTitleTv.setText("原文");

        mRightButton.setImageResource(R.drawable.app_share_button);
        mRightButton.setOnClickListener(this);

        // 实例化自定义布局
        View layout = View.inflate(this, R.layout.activity_news_detail, null);
        // 把该布局添加到中部空白区域
        container.addView(layout);

        // The WebView is built in code, not taken from the layout, and is added to the layout's
        // body LinearLayout at full width and height after loadUrl is called.
        mWebView = new MyWebView(this);
        // Each page start shows the loading dialog and each page finish dismisses it, so the
        // dialog follows the WebView's page loads rather than a query of the activity.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                showLoadingDialog(null, R.string.loading);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                dismissLoadingDialog();
            }
        });
        //支持插件
        mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        //设置要显示网页的URL地址
        mWebView.loadUrl(link);
        ((LinearLayout) findViewById(R.id.body)).addView(mWebView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
    }

    @Override
    protected void addParamObject(JSONObject obj) throws JSONException {

    }

    @Override
    protected void initAllLayout(JSONObject result, Call call) throws Exception {

    }

    @Override
    public void onClick(View v) {
        // Only the header's right button is handled: it opens a system chooser with a plain-text
        // ACTION_SEND whose text is the link and whose subject is the app name followed by the
        // share label.
        if (v.equals(mRightButton)) {
            Intent share_intent = new Intent();
            share_intent.setAction(Intent.ACTION_SEND);
            share_intent.putExtra(Intent.EXTRA_TEXT, link);
            share_intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + "分享");
            share_intent.setType("text/plain");
            startActivity(Intent.createChooser(share_intent, "请选择分享方式"));
        }
    }
}
