/*
 * Stand-in for the ad mediation SDK's interstitial adapter base (an ad service that can't be had
 * here): the adapter base with the platform config.
 */
package dbt.adapter;

import android.content.Context;

import dau.ads.sdk.DauAdapter;
import dbt.config.AdContext;
import dbt.config.PlatformConfig;
import dbt.listener.AdCoreListener;

public abstract class BaseInterstitialAdapter extends DauAdapter {

    public PlatformConfig adPlatConfig;

    public BaseInterstitialAdapter(Context ctx, PlatformConfig adPlatConfig, AdContext adzConfig, AdCoreListener adListener) {
        super(ctx, adListener);
        this.adPlatConfig = adPlatConfig;
    }
}
