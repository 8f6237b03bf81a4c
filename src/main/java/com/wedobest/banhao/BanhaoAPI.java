package com.wedobest.banhao;

import com.weltaria.common.ConstantReader;

/**
 * 版号: the game's publication number (setting BanhaoCode) and the licence text the game shows
 * (setting BanhaoString); "" where the setting is empty.
 */
public class BanhaoAPI {

    public static String getBanhaoCode() {
        return ConstantReader.getAdsContantValueString("BanhaoCode", "");
    }

    public static String getBanhaoString() {
        return ConstantReader.getAdsContantValueString("BanhaoString", "");
    }
}
