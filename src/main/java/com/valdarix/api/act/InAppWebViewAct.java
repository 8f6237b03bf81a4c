/*
 * Shows the URL from the launching Intent's "url" extra in a full-screen browser built in code: a
 * title bar with back image, title and close label, a thin progress strip, and the web view. The
 * two clients resize the strip as pages load and copy each page title into the bar. Back, by key
 * or image, stops a load, else steps back in history, else closes; finish clears history and cache
 * first.
 */
package com.valdarix.api.act;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdarix.api.utils.CustomWebView;
import com.valdarix.api.utils.Logger;
import com.valdarix.api.utils.RequestUtil;
import com.valdarix.api.utils.SDKCommonFunc;
import com.weltaria.common.valdarix.adapi.R;

public class InAppWebViewAct extends Activity {
    private int screenWidth;
    private int screenHeight;
    private LinearLayout rootLayout;
    private CustomWebView webView;
    private TextView tv_title;
    private LinearLayout progress;
    private final int progressHeight = 4;
    RequestUtil dbtRequestUtil;

    /**
     * Routes link clicks and resets the progress strip; it reads progress, so it may run only
     * after initUIView has created that view.
     */
    private WebViewClient client = new WebViewClient() {

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The default WebViewClient handling cancels the request on an SSL error, so such
            // pages do not load.
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        // Every branch returns true, so the WebView never navigates on its own; http and https
        // links are loaded into this view explicitly, and other schemes go through
        // SDKCommonFunc.deepLink.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            //开始applink深度跳转逻辑
            if (TextUtils.isEmpty(url) || !url.startsWith("http")) {
                //深度链接，或者为空 默认不执行
                if (TextUtils.isEmpty(url)) {
                    Logger.LogW("API", "点击广告URL为空");
                    return true;
                } else {
                    if (SDKCommonFunc.deepLink(InAppWebViewAct.this, url) == 1) {
                        return true;
                    }
                    //是否需要替换原来URL
                    if (SDKCommonFunc.deepLink(InAppWebViewAct.this, url) == 2) {
                        String[] split = url.split("://");
                        if (split.length > 1) {
                            url = "http" + url.substring(split[0].length());
                            view.loadUrl(url);
                        }
                    }
                }

                // Other non-http links are not loaded.
                return true;
            }
            // Any URL starting with "http", which includes https, loads in this same view rather
            // than in an outside browser.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            // Collapses the strip to zero width at each page start, so it regrows from the left as
            // onProgressChanged reports.
            progress.setLayoutParams(new LinearLayout.LayoutParams(0, progressHeight));

            super.onPageStarted(view, url, favicon);
        }


    };

    private WebChromeClient chromeClient = new WebChromeClient() {

        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                                 JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message,
                                   JsResult result) {
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The width is that share of the screen: at 50 on a 1080-pixel-wide screen the strip
            // becomes 540 by 4 pixels, and at 100 it fills the width.
            progress.setLayoutParams(new LinearLayout.LayoutParams((int) (screenWidth * (newProgress / 100.0f)), progressHeight));
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // A title longer than one line is cut off with an ellipsis at the end, as set up in
            // initUIView.
            tv_title.setText(title);
            super.onReceivedTitle(view, title);
        }

    };

    /**
     * Builds the children of the vertical root in order: title bar, progress strip, then the web
     * view; rootLayout must already exist.
     */
    private void initUIView(String URL) {
        screenWidth = RequestUtil.getDeviceSceenWidth(this);
        screenHeight = RequestUtil.getDeviceSceenHeight(this);

        // 标题栏：返回按钮、标题、关闭按钮
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        RelativeLayout rl_title = new RelativeLayout(this);
        rl_title.setPadding(15, 15, 15, 15);
        rl_title.setBackgroundColor(Color.WHITE);
        rootLayout.addView(rl_title, params);


        RelativeLayout.LayoutParams lp_back = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp_back.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        lp_back.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        ImageView iv_back = new ImageView(this);
        iv_back.setBackgroundResource(R.drawable.back);
        rl_title.addView(iv_back, lp_back);
        iv_back.setOnClickListener(backLintenre);


        // Centres the title and caps it at 60% of the screen width, 648 pixels on a 1080-pixel
        // screen, which leaves room for the back and close controls.
        RelativeLayout.LayoutParams lp_title = new RelativeLayout.LayoutParams(
                (int) (screenWidth * 0.6),
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp_title.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        tv_title = new TextView(this);
        tv_title.setSingleLine();
        tv_title.setEllipsize(TextUtils.TruncateAt.END);
        tv_title.setGravity(Gravity.CENTER);
        tv_title.setText("");
        tv_title.setTextColor(Color.parseColor("#333333"));
        rl_title.addView(tv_title, lp_title);


        RelativeLayout.LayoutParams lp_add = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp_add.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        lp_add.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        TextView close = new TextView(this);
        close.setText("关闭");
        close.setTextColor(Color.parseColor("#333333"));
        rl_title.addView(close, lp_add);
        close.setOnClickListener(closeLintenre);

        //添加进度条
        progress = new LinearLayout(this);
        progress.setBackgroundColor(Color.argb(255, 0, 225, 0));

        LinearLayout.LayoutParams progress_params = new LinearLayout.LayoutParams(0, progressHeight);
        rootLayout.addView(progress, progress_params);

        webView = new CustomWebView(getApplicationContext());
        webView.loadUrl(URL);
        webView.setWebViewClient(client);
        webView.setWebChromeClient(chromeClient);
        params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        rootLayout.addView(webView, params);
    }

    View.OnClickListener backLintenre = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            backCallBack();
        }
    };

    /**
     * A press while the page is below 100% progress only stops the load; a press after loading
     * steps back in history, and with no history left the activity finishes.
     */
    private void backCallBack() {
        if (webView.getProgress() < 100) {
            webView.stopLoading();
        } else {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                //如果不需要返回则可以退出了。
                finish();
            }
        }
    }

    /**
     * Closes at once, whatever the history or load state, through the overridden finish.
     */
    View.OnClickListener closeLintenre = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    /**
     * Builds a layer list holding one clip drawable over a square-cornered solid green. A
     * ClipDrawable draws nothing at level 0, so its level (0 to 10000) must be raised to show any
     * of it.
     */
    public static LayerDrawable getProgressBarLayerDrawable() {

        GradientDrawable bottomDrawable = new GradientDrawable();
        bottomDrawable.setCornerRadius(0);
        //底色颜色
        int bgColor = Color.rgb(83, 189, 76);
        bottomDrawable.setColor(bgColor);

        ClipDrawable progress = new ClipDrawable(bottomDrawable, 2,
                ClipDrawable.HORIZONTAL);

        return new LayerDrawable(new Drawable[]{
                progress});
    }

    /**
     * Needs webView to be set, which initUIView does during onCreate; clearing history and cache
     * drops what this session loaded.
     */
    @Override
    public void finish() {
        webView.clearHistory();
        webView.clearCache(true);
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dbtRequestUtil = new RequestUtil();
        dbtRequestUtil.initParams(this);
        rootLayout = new LinearLayout(this);
        rootLayout.setBackgroundColor(Color.argb(255, 30, 30, 30));
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        setContentView(rootLayout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // The view is built within onCreate, so webView exists before any back press or finish.
        initUIView(getIntent().getStringExtra("url"));
    }

    // 捕捉返回事件按钮
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        // Keys other than back keep their default handling; back runs backCallBack and is reported
        // as consumed.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyUp(keyCode, event);
        }
        backCallBack();
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Swallowing back's key down event leaves the default back handling off, so onKeyUp
        // decides; other keys keep their own handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }
}
