package com.valdarix.api.utils;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * The web view of the ad pages: JavaScript and DOM storage on, page fitted to the view's width.
 */
public class CustomWebView extends WebView {

    public CustomWebView(Context context) {
        super(context);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // With a wide viewport and overview mode, a page that sets its own viewport width zooms
        // out to fit the view instead of overflowing it.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
    }
}
