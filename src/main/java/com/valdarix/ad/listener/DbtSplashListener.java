package com.valdarix.ad.listener;

import com.jh.listenser.DAUSplashCoreListener;

/**
 * No-op base for splash callbacks; override as needed. The app's start hands one to the ad
 * mediation's splash (DauAdsSdk.showSplash).
 */
public class DbtSplashListener implements DAUSplashCoreListener {
    public DbtSplashListener() {}

    /**
     * Like every callback here, a failed load does nothing unless a subclass overrides it.
     */
    @Override
    public void onReceiveAdFailed(String s) {}

    @Override
    public void onReceiveAdSuccess() {}

    @Override
    public void onShowAd() {}

    @Override
    public void onCloseAd() {}

    @Override
    public void onClickAd() {}
}
