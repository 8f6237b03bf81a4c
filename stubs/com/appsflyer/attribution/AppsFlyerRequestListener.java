/*
 * Stand-in for the AppsFlyer SDK's request listener: how AppsFlyerLib answers a start or an event.
 */
package com.appsflyer.attribution;

public interface AppsFlyerRequestListener {

    void onSuccess();

    void onError(int errorCode, String errorDesc);
}
