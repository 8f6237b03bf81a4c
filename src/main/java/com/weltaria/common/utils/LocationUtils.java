/*
 * Reads the AppLocation setting; a missing setting counts as domestic, and any value other than 0
 * or 1 makes both checks false.
 */
package com.weltaria.common.utils;

import com.weltaria.common.ConstantReader;

/**
 * 应用地区, from the setting AppLocation: 0 domestic, 1 foreign.
 */
public class LocationUtils {

    public static boolean isLocalConfigInChina() {
        return ConstantReader.getAdsContantValueInt("AppLocation", 0) == 0;
    }

    public static boolean isLocalConfigInForeign() {
        return ConstantReader.getAdsContantValueInt("AppLocation", 0) == 1;
    }
}
