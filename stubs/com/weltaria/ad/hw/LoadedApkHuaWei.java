/*
 * Stand-in for the hook into Huawei devices' framework (its check of the receivers an app registers),
 * which needs a Huawei device's framework classes that are not here: it hooks nothing and only logs.
 */
package com.weltaria.ad.hw;

import android.app.Application;

import com.weltaria.common.utils.DBTLogger;

public class LoadedApkHuaWei {

    public static void hookHuaWeiVerifier(Application application) {
        DBTLogger.LogD("LoadedApkHuaWei", "hookHuaWeiVerifier: no Huawei framework here, nothing hooked");
    }
}
