/*
 * Constructs a WebView with JavaScript enabled; the lint annotation acknowledges that setting.
 */
package com.welvitor.level1.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebView;

/**
 * A WebView with JavaScript on.
 */
public class MyWebView extends WebView {

    @SuppressLint("SetJavaScriptEnabled")
    public MyWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
    }
}
