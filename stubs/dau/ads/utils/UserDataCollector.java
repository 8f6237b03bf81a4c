/*
 * Stand-in for the ad mediation SDK's user data collector (an ad service that can't be had here): the
 * SDK sends what it gathered when a screen pauses; the stand-in gathers and sends nothing.
 */
package dau.ads.utils;

public class UserDataCollector {

    private static final UserDataCollector instance = new UserDataCollector();

    public static UserDataCollector getInstance() {
        return instance;
    }

    public void PutData() {
        LogUtil.LogDByDebug("UserDataCollector PutData: nothing is collected in the stand-in");
    }
}
