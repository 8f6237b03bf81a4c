/*
 * Forwards rewarded-video calls to the DbtAdSdkManager singleton without keeping state. Readiness
 * is checked for the app returned by UserAppHelper.curApp(), and activity results are relayed to
 * the manager.
 */
package com.valdarix.ad;

import android.content.Context;
import android.content.Intent;

import com.valdarix.ad.listener.DbtVideoListener;
import com.valdarix.ad.manager.DbtAdSdkManager;
import com.weltaria.common.UserAppHelper;

public class DbtVideoAd {

    public DbtVideoAd(DbtVideoListener listener) {
        DbtAdSdkManager.getInstance().setVideoListener(listener);
    }

    public DbtVideoAd() {}

    public boolean isVideoReady() {
        return DbtAdSdkManager.getInstance().isVideoReady(UserAppHelper.curApp());
    }

    public void showVideo(Context context, int ctype) {
        DbtAdSdkManager.getInstance().showVideo(context, ctype);
    }

    /**
     * Uses 0 as the ctype when the caller gives none.
     */
    public void showVideo(Context context) {
        DbtAdSdkManager.getInstance().showVideo(context, 0);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        DbtAdSdkManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Passes null to the shared manager's listener setter; there is nothing per-instance to
     * release.
     */
    public void destroy() {
        DbtAdSdkManager.getInstance().setVideoListener(null);
    }
}
