/*
 * Stand-in for the ad mediation SDK's interstitial listener (an ad service that can't be had here);
 * the same calls as an adapter's.
 */
package dau.ads.listener;

import dbt.listener.AdCoreListener;

public interface InterstitialAdsListener extends AdCoreListener {
}
