package com.weltaria.game;

import android.app.Application;

import com.valdarix.ad.manager.DbtAdSdkManager;
import com.valdarix.api.config.DobestAdsManager;
import com.valdarix.common.DBTConstantReader;
import com.valdarix.common.VALDARIXConfigure;
import com.weltaria.common.UserAppHelper;

/**
 * The app's start: the SDK with the app key of the settings (it registers the managers and starts
 * the online parameters), the ad boot and the in-house ads' config sync. The attribution starts
 * after the privacy consent (UserApp.initAfterPrivacy).
 */
public class GameApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // The settings are read through the Application that UserAppHelper holds.
        UserAppHelper.getInstance().init(this);
        VALDARIXConfigure.initSDK(this, DBTConstantReader.getValue("AppKey"));
        // The order is the SDK first, with the AppKey from the settings, then the ad boot, then
        // the in-house ads' config sync.
        DbtAdSdkManager.getInstance().init(this);
        DobestAdsManager.getInstance().initSDK(this);
    }
}
