/*
 * Gives no-op bodies for the SDK banner callbacks, so a subclass overrides only the ones it needs;
 * the failure string is ignored.
 */
package com.valdarix.ad.listener;

import adsdk.core.listeners.BannerListener;

public class DbtBannerListener implements BannerListener {
    public DbtBannerListener() {}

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
