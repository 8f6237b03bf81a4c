/*
 * Stand-in for the ad SDK's network manager type (part of the ad mediation SDK, an ad service that
 * can't be had here): the mediation is handed one per ad network (DauAdsSdk.initManagerClass).
 */
package adsdk.core.managers;

public interface AdsManager {
}
