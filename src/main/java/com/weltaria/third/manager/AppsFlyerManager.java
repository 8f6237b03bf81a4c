package com.weltaria.third.manager;

import android.app.Application;

/**
 * The app's AppsFlyer (AppsFlyerCommon logs under this name): the start-up calls initSDK, which starts
 * the attribution and reports the day's retention.
 */
public class AppsFlyerManager {

	/**
	 * @param isDelayReport AF waits for the customer id until the play time passes g_startAFDelayTime
	 *                      or manualStartLogSession is called
	 */
	public static void initSDK(Application application, boolean isDelayReport) {
		AppsFlyerCommon appsFlyer = AppsFlyerCommon.getInstance();
		appsFlyer.initSDK(application, isDelayReport);
		// Called after initSDK on the same instance, so the day's retention report follows the
		// start-up.
		appsFlyer.onEventNextDayStart(application);
	}
}
