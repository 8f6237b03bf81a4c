package com.bytedance.sdk.openadsdk.core;

import com.weltaria.common.ConstantReader;

/**
 * Stand-in for the ad SDK's settings object that m_2.h() gives: a feature switch is on when the
 * app's settings (app_constants.properties) set the key of that name to true.
 */
public class SdkSettings {

    public boolean p(String feature) {
        return ConstantReader.getAdsContantValueBool(feature, false);
    }
}
