/*
 * Stand-in for the AppsFlyer SDK's conversion listener (com.appsflyer:af-android-sdk is not served as a jar
 * here): the attribution answers that AppsFlyerLib hands to the app.
 */
package com.appsflyer;

import java.util.Map;

public interface AppsFlyerConversionListener {

    void onConversionDataSuccess(Map<String, Object> conversionData);

    void onConversionDataFail(String error);

    void onAppOpenAttribution(Map<String, String> attributionData);

    void onAttributionFailure(String error);
}
