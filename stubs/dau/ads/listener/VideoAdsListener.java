/*
 * Stand-in for the ad mediation SDK's rewarded video listener (an ad service that can't be had here).
 */
package dau.ads.listener;

public interface VideoAdsListener {

    void onVideoRewarded(String reward);

    void onVideoStarted();

    void onVideoAdFailedToLoad(String error);

    void onVideoAdLoaded();

    void onVideoAdClosed();

    void onVideoAdClick();

    void onVideoCompleted();
}
