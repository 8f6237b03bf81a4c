/*
 * Stand-in for the ad SDK's video listener (part of the ad mediation SDK, an ad service that can't be
 * had here): the mediation's own VideoAdsListener under the name the app's listeners implement.
 */
package adsdk.core.listeners;

import dau.ads.listener.VideoAdsListener;

public interface VideoListener extends VideoAdsListener {
}
