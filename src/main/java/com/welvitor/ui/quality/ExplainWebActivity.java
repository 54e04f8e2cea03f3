/*
 * Shows one fixed web page in a custom WebView placed in the base activity's content frame. The
 * base class's loading dialog stays up while a page loads.
 */
package com.welvitor.ui.quality;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.welvitor.R;
import com.welvitor.level1.ui.MyWebView;
import com.welvitor.ui.base.BaseActivity;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class ExplainWebActivity extends BaseActivity{
    private WebView mWebView;
    /**
     * Address loaded once in initView; changing this value changes the only page this screen
     * opens.
     */
    private String link="http://www.mwr.gov.cn/ztpd/2012ztbd/zhhbsjxzt/zcfg/201205/t20120527_322123.html";
    @Override
    protected void initAllLayout(JSONObject json, Call call) throws Exception {

    }

    @Override
    protected void addParamObject(JSONObject paramObj) throws JSONException {

    }

    @Override
    protected void initView(FrameLayout layout) {
        mTitleTv.setText("水功能区管理办法");
        WebView wv = new MyWebView(this);
        // The two callbacks work as a pair: each page start shows the loading dialog and each page
        // finish dismisses it. Setting a client also keeps link navigation inside this view rather
        // than handing it to another app.
        wv.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                showLoadingDialog(null,R.string.loading);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                dismissLoadingDialog();
            }
        });
        wv.getSettings().setPluginState(WebSettings.PluginState.ON);//开启flash支持
        // loadUrl only starts the load, so calling it before the view is added to the frame does
        // not hold up the layout.
        wv.loadUrl(link);
        layout.addView(wv);
    }

    @Override
    protected void getBundles(Bundle bundle) {

    }
}
