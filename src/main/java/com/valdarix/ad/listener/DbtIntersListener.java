/*
 * Gives an empty body for every interstitial callback, so a subclass overrides only the events it
 * needs and the rest do nothing.
 */
package com.valdarix.ad.listener;

import adsdk.core.listeners.InterstitialListener;

public class DbtIntersListener implements InterstitialListener {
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
