package com.valdarix.plug.js;

import android.app.Activity;

import com.valdarix.common.VALDARIXConfigure;
import com.google.gson.Gson;
import com.weltaria.common.login.LoginDelegate;
import com.weltaria.common.login.UserInfo;

import java.util.HashMap;

/**
 * Login bridge. It sends VALDARIXConfigure login results to VALDARIXPlug as strings from
 * UserInfo.toString(activity), and failures as JSON.
 */
public class VALDARIXLogin {

    private static String TAG = "VALDARIXLogin";

    private static volatile VALDARIXLogin instance = null;

    private static Object lock = new Object();

    public static VALDARIXLogin getInstance() {

        if (instance == null) {
            // Locks on the Class object of lock rather than on lock itself. loginInit runs once,
            // when the first instance is made, and before others can see it.
            synchronized (lock.getClass()) {
                if (instance == null) {
                    VALDARIXLogin login = new VALDARIXLogin();
                    VALDARIXConfigure.loginInit();
                    instance = login;
                }
            }
        }
        return instance;
    }

    private static String getFailedJson(int flag, String msg) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("code", flag);
        map.put("errorMsg", msg);
        return new Gson().toJson(map);
    }

    public void dbtLogin(final Activity activity) {
        VALDARIXConfigure.login(activity, new LoginDelegate(){

            public void onLoginFailed(int flag, String msg) {
                // Sent as JSON, {"code":flag,"errorMsg":msg}, like the other callbacks.
                VALDARIXPlug.onLoginFaildCallback(getFailedJson(flag, msg));
            }


            public void onLoginSuccess(UserInfo userInfo) {
                VALDARIXPlug.onLoginSuccessCallback(userInfo.toString(activity));
            }

        });
    }

    public String getUserInfo(final Activity activity) {
        UserInfo userInfo = VALDARIXConfigure.getUserInfo(activity);
        // Throws if VALDARIXConfigure returns no user info.
        return userInfo.toString(activity);
    }

    public void overrideUserInfo(final Activity activity) {
        VALDARIXConfigure.overrideUserInfo(activity);
    }

    public void switchLogin(final Activity activity) {
        VALDARIXConfigure.switchLogin(activity, new LoginDelegate(){

            public void onLoginFailed(int flag, String msg) {
                VALDARIXPlug.onSwitchLoginFaildCallback(getFailedJson(flag, msg));
            }

            public void onLoginSuccess(UserInfo userInfo) {
                VALDARIXPlug.onSwitchLoginSuccessCallback(userInfo.toString(activity));
            }

        });
    }
}
