/*
 * Stand-in for the ad SDK's banner listener (part of the ad mediation SDK, an ad service that can't be
 * had here): the mediation's own BannerAdsListener under the name the app's listeners implement.
 */
package adsdk.core.listeners;

import dau.ads.listener.BannerAdsListener;

public interface BannerListener extends BannerAdsListener {
}
