package com.valdarix.common.utils;

import com.weltaria.common.UserAppHelper;
import com.weltaria.common.utils.SharedPreferencesUtil;

/**
 * The AppsFlyer channel and user id that the game sets (VALDARIXConfigure.setAFChannel /
 * setAFUid), kept in the SDK's preferences.
 */
public class AFInfoUtils {

    private static final String AF_CHANNEL = "AF_GAME_CHANNEL";
    private static final String AF_UID = "AF_GAME_UID";
    private static final AFInfoUtils instance = new AFInfoUtils();

    public static AFInfoUtils getInstance() {
        return instance;
    }

    public void setAfChannel(String afChannel) {
        SharedPreferencesUtil.getInstance().setString(UserAppHelper.curApp(), AF_CHANNEL, afChannel);
    }

    public void setAfUid(String afUid) {
        SharedPreferencesUtil.getInstance().setString(UserAppHelper.curApp(), AF_UID, afUid);
    }
}
