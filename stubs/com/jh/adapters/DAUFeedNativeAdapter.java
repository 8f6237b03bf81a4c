/*
 * Stand-in for the ad mediation SDK's native (feed) adapter base (an ad service that can't be had
 * here): the adapter base that hands a loaded ad on as the map of its views and texts.
 */
package com.jh.adapters;

import android.content.Context;

import com.jh.config.DAUNativeConfig;
import com.jh.listenser.DAUFeedNativeCoreListener;

import java.util.HashMap;

import dau.ads.sdk.DauAdapter;
import dbt.config.AdContext;

public abstract class DAUFeedNativeAdapter extends DauAdapter {

    public DAUNativeConfig adPlatConfig;
    public AdContext adzConfig;

    public DAUFeedNativeAdapter(Context ctx, DAUNativeConfig adPlatConfig, AdContext adzConfig, DAUFeedNativeCoreListener adListener) {
        super(ctx, adListener);
        this.adPlatConfig = adPlatConfig;
        this.adzConfig = adzConfig;
    }

    public void notifyRequestAdSuccess(HashMap<String, Object> ad) {
        ((DAUFeedNativeCoreListener) coreListener).onReceiveNativeAd(ad);
        notifyRequestAdSuccess();
    }
}
