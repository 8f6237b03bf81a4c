/*
 * Gives empty bodies for all seven video callbacks, so a subclass overrides only the events it
 * needs, such as the reward notification, and every other callback does nothing.
 */
package com.valdarix.ad.listener;

import adsdk.core.listeners.VideoListener;

public class DbtVideoListener implements VideoListener {
    public DbtVideoListener() {}

    @Override
    public void onVideoRewarded(String s) {}

    @Override
    public void onVideoStarted() {}

    @Override
    public void onVideoAdFailedToLoad(String s) {}

    @Override
    public void onVideoAdLoaded() {}

    @Override
    public void onVideoAdClosed() {}

    @Override
    public void onVideoAdClick() {}

    @Override
    public void onVideoCompleted() {}
}
