package com.weltaria.third.manager;

import android.app.Application;
import android.content.Context;

import com.weltaria.common.UserApp;
import com.weltaria.common.utils.SharedPreferencesUtil;

/**
 * The app's AppsFlyer (AppsFlyerCommon logs under this name): the start-up calls initSDK, which starts
 * the attribution and reports the day's retention; play time and revenue reach AppsFlyerCommon's
 * events through the others.
 */
public class AppsFlyerManager {

	/**
	 * @param isDelayReport AF waits for the customer id until the play time passes g_startAFDelayTime
	 *                      or manualStartLogSession is called
	 */
	public static void initSDK(Application application, boolean isDelayReport) {
		AppsFlyerCommon appsFlyer = AppsFlyerCommon.getInstance();
		appsFlyer.initSDK(application, isDelayReport);
		appsFlyer.onEventNextDayStart(application);
	}

	/**
	 * The play time in seconds and the seconds added since the last call; the total is kept as
	 * liveTime, the play time that the delayed start reads.
	 */
	public static void onEventOnLineTime(long totalSeconds, int addedSeconds) {
		SharedPreferencesUtil.getInstance().setString(UserApp.curApp(), "liveTime", String.valueOf(totalSeconds));
		AppsFlyerCommon.getInstance().onEventOnLineTime(totalSeconds, addedSeconds);
	}

	public static void onEventRevenue(Context ctx, float revenue, String contentType, String contentId, String currency) {
		AppsFlyerCommon.getInstance().onEventRevenue(ctx, revenue, contentType, contentId, currency);
	}
}
