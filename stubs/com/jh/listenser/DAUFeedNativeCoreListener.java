/*
 * Stand-in for the ad mediation SDK's native (feed) listener (an ad service that can't be had here):
 * besides the ad calls, a loaded native ad comes as the map of its views and texts.
 */
package com.jh.listenser;

import java.util.HashMap;

import dbt.listener.AdCoreListener;

public interface DAUFeedNativeCoreListener extends AdCoreListener {

    void onReceiveNativeAd(HashMap<String, Object> ad);
}
