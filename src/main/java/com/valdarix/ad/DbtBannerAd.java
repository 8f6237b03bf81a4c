/*
 * Forwards banner calls to the DbtAdSdkManager singleton and holds no state, so every instance
 * drives the same banner.
 */
package com.valdarix.ad;

import android.content.Context;

import com.valdarix.ad.listener.DbtBannerListener;
import com.valdarix.ad.manager.DbtAdSdkManager;

public class DbtBannerAd {

    public DbtBannerAd(DbtBannerListener listener) {
        DbtAdSdkManager.getInstance().setBannerListener(listener);
    }

    /**
     * Sets no listener, so whatever listener the manager already holds stays in place.
     */
    public DbtBannerAd() {}

    public void showBanner(Context context, int alignMode) {
        DbtAdSdkManager.getInstance().showBannerView(context, alignMode);
    }

    public void hideBanner(Context context) {
        DbtAdSdkManager.getInstance().hiddenBannerView(context);
    }
}
