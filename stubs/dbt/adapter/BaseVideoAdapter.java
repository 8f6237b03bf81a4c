/*
 * Stand-in for the ad mediation SDK's rewarded video adapter base (an ad service that can't be had
 * here): the adapter base with the video's start, end, reward and close.
 */
package dbt.adapter;

import android.content.Context;

import dau.ads.sdk.DauAdapter;
import dbt.config.AdContext;
import dbt.config.VideoConfig;
import dbt.listener.VideoCoreListener;

public abstract class BaseVideoAdapter extends DauAdapter {

    public VideoConfig adPlatConfig;

    public BaseVideoAdapter(Context ctx, VideoConfig adPlatConfig, AdContext adzConfig, VideoCoreListener adListener) {
        super(ctx, adListener);
        this.adPlatConfig = adPlatConfig;
    }

    public void notifyVideoStarted() {
        ((VideoCoreListener) coreListener).onVideoStarted();
    }

    public void notifyVideoCompleted() {
        ((VideoCoreListener) coreListener).onVideoCompleted();
    }

    public void notifyVideoRewarded(String reward) {
        ((VideoCoreListener) coreListener).onVideoRewarded(reward);
    }

    public void notifyCloseVideoAd() {
        notifyCloseAd();
    }
}
