/*
 * Stand-in for the ad SDK's interstitial listener (part of the ad mediation SDK, an ad service that can't be
 * had here): the mediation's own InterstitialAdsListener under the name the app's listeners implement.
 */
package adsdk.core.listeners;

import dau.ads.listener.InterstitialAdsListener;

public interface InterstitialListener extends InterstitialAdsListener {
}
