/*
 * Forwards interstitial readiness checks and display to the DbtAdSdkManager singleton and keeps no
 * state of its own; the overloads without an ad id pass "game".
 */
package com.valdarix.ad;

import android.content.Context;

import com.valdarix.ad.listener.DbtIntersListener;
import com.valdarix.ad.manager.DbtAdSdkManager;

public class DbtInterstitialAd {

    public DbtInterstitialAd(DbtIntersListener listener) {
        DbtAdSdkManager.getInstance().setIntersListener(listener);
    }

    /**
     * Registers no listener, so the manager keeps whatever listener it already has.
     */
    public DbtInterstitialAd() {}

    public boolean isInterstitialReady(String default_adid) {
        return DbtAdSdkManager.getInstance().isInterstitialReady(default_adid);
    }

    public boolean isInterstitialReady() {
        return DbtAdSdkManager.getInstance().isInterstitialReady("game");
    }

    public void showInterstitalView(Context context, String default_adid) {
        DbtAdSdkManager.getInstance().showInterstitalView(context, default_adid);
    }

    public void showInterstitalView(Context context) {
        showInterstitalView(context, "game");
    }

    /**
     * Passes null to the shared manager's listener setter; there is no per-instance state to
     * release.
     */
    public void destroy() {
        DbtAdSdkManager.getInstance().setIntersListener(null);
    }
}
