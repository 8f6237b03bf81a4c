/*
 * Routes welcome-screen calls to WelcomeActImp, loaded by reflection when that class is present.
 * Otherwise this base class acts as a fallback whose methods only log and return 0 or false.
 */
package com.weltaria.route;

import android.content.Context;

import com.weltaria.common.utils.DBTLogger;

public class WelcomeActRoute {
    private static final String TAG = "WelcomeActRoute";
    private static WelcomeActRoute mWelcomeActRoute = null;

    /**
     * The first call invokes WelcomeActImp's static getInstance and caches the result. Any
     * exception, including a missing class or a failed cast, caches a plain WelcomeActRoute
     * instead.
     */
    public static WelcomeActRoute getInstance() {
        if (mWelcomeActRoute == null) {
            try {
                mWelcomeActRoute = (WelcomeActRoute) Class.forName("com.weltaria.route.WelcomeActImp").getMethod("getInstance").invoke(null);
            } catch (Exception e) {
                mWelcomeActRoute = new WelcomeActRoute();
            }
        }
        return mWelcomeActRoute;
    }

    public void initSuccess(Context mContext) {
        DBTLogger.LogD(TAG, "Cant invoke initSuccess(), class WelcomeActImp not found.");
    }

    public int getShowMaxTime(Context mContext) {
        DBTLogger.LogD(TAG, "Cant invoke getShowMaxTime(), class WelcomeActImp not found.");
        return 0;
    }

    public void setShowMaxTime(Context mContext, int showMaxTime) {
        DBTLogger.LogD(TAG, "Cant invoke setShowMaxTime(), class WelcomeActImp not found.");

    }

    public int getTotalAniCounter(Context mContext) {
        DBTLogger.LogD(TAG, "Cant invoke getTotalAniCounter(), class WelcomeActImp not found.");
        return 0;
    }

    public boolean checkContextIsWelcomeAct(Context mContext) {
        DBTLogger.LogD(TAG, "Cant invoke checkContextIsWelcomeAct(), class WelcomeActImp not found.");
        return false;
    }

    public void setIsInitReady(Context mContext, int initReady) {
        DBTLogger.LogD(TAG, "Cant invoke setIsInitReady(), class WelcomeActImp not found.");
    }
}
