/*
 * Offers a splash-ad API whose constructor and lifecycle methods only write a debug log line;
 * nothing is shown or stored.
 */
package com.valdarix.ad;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.valdarix.ad.listener.DbtSplashListener;

import adsdk.core.utils.LogUtil;

public class DbtSplashAd {

    /**
     * All arguments are ignored, including the listener, so this class never calls it back.
     */
    public DbtSplashAd(Context activity, ViewGroup flashRoot, DbtSplashListener listener) {
        LogUtil.LogD("不实现 DbtSplashAd");
    }

    public void StarActResume() {
        LogUtil.LogD("不实现 StarActResume");
    }

    public void StarActPause() {
        LogUtil.LogD("不实现 StarActPause");
    }

    public void destroy(Activity activity) {
        LogUtil.LogD("不实现 destroy");
    }
}
