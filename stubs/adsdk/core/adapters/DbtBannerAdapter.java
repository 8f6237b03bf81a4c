/*
 * Stand-in for the ad mediation SDK's banner adapter of the in-house ads (an ad service that can't be
 * had here; the in-house ad API has no banner view): a plain bar with the word 广告 at the bottom of
 * the Activity, wherever the banner is asked for. A tap on it is the ad's click; hiding the banner
 * removes it.
 */
package adsdk.core.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import dau.ads.sdk.DauAdapter;
import dbt.config.AdContext;
import dbt.config.PlatformConfig;
import dbt.listener.AdCoreListener;

public class DbtBannerAdapter extends DauAdapter {

    public DbtBannerAdapter(Context ctx, PlatformConfig adPlatConfig, AdContext adzConfig, AdCoreListener adListener) {
        super(ctx, adListener);
    }

    @Override
    public boolean startRequestAd() {
        if (!(ctx instanceof Activity)) {
            return false;
        }
        TextView bar = new TextView(ctx);
        bar.setText("广告");
        bar.setGravity(Gravity.CENTER);
        bar.setTextColor(Color.WHITE);
        bar.setBackgroundColor(0xff3a5f8f);
        bar.setMinHeight((int) (50 * ctx.getResources().getDisplayMetrics().density));
        bar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyClickAd();
            }
        });
        adsView = bar;
        notifyRequestAdSuccess();
        return true;
    }

    @Override
    public boolean isLoaded() {
        return adsView != null;
    }

    @Override
    public void startShowAd() {
        if (adsView == null || adsView.getParent() != null) {
            return;
        }
        ((Activity) ctx).addContentView(adsView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        notifyShowAd();
    }

    @Override
    public void onFinishClearCache() {
        if (adsView != null && adsView.getParent() != null) {
            ((ViewGroup) adsView.getParent()).removeView(adsView);
        }
        adsView = null;
    }

    @Override
    public void requestTimeOut() {
        finish();
    }
}
