/*
 * Stand-in for the ad mediation SDK's splash adapter base (an ad service that can't be had here): the
 * adapter base with the view the splash goes into.
 */
package com.jh.adapters;

import android.content.Context;
import android.view.ViewGroup;

import com.jh.config.DAUSplashConfig;
import com.jh.listenser.DAUSplashCoreListener;

import dau.ads.sdk.DauAdapter;
import dbt.config.AdContext;

public abstract class DAUSplashAdapter extends DauAdapter {

    public ViewGroup rootView;
    public DAUSplashConfig adPlatConfig;

    public DAUSplashAdapter(ViewGroup rootView, Context ctx, DAUSplashConfig adPlatConfig, AdContext adzConfig, DAUSplashCoreListener adListener) {
        super(ctx, adListener);
        this.rootView = rootView;
        this.adPlatConfig = adPlatConfig;
    }
}
