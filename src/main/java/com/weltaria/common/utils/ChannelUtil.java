package com.weltaria.common.utils;

import com.weltaria.common.ConstantReader;

/**
 * 渠道: from the settings AppChannel (the app's channel, also the Umeng channel), ChannelLocal
 * ("cn" for a domestic build) and AppChannelId.
 */
public class ChannelUtil {

    private static final ChannelUtil instance = new ChannelUtil();

    public static ChannelUtil instance() {
        return instance;
    }

    public String getAppChannel() {
        // "" when the setting is missing.
        return ConstantReader.getAdsContantValueString("AppChannel", "");
    }

    public String getChannelLocal() {
        return ConstantReader.getAdsContantValueString("ChannelLocal", "");
    }

    /**
     * The same value as getAppChannel; no separate setting is read.
     */
    public String getUmengChannel() {
        return getAppChannel();
    }

    public int getAppChannelId() {
        // 0 when the setting is missing.
        return ConstantReader.getAdsContantValueInt("AppChannelId", 0);
    }
}
