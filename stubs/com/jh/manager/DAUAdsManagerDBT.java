/*
 * Stand-in for the ad mediation SDK's manager of the in-house ad network (an ad service that can't be
 * had here). The in-house ads need no network SDK started: the ad API is the app's own.
 */
package com.jh.manager;

import adsdk.core.managers.AdsManager;

public class DAUAdsManagerDBT implements AdsManager {

    private static final DAUAdsManagerDBT instance = new DAUAdsManagerDBT();

    public static DAUAdsManagerDBT getInstance() {
        return instance;
    }
}
