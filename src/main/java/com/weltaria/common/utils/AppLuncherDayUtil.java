/*
 * Counts whole local calendar days from a first day kept in preferences, storing today as that day
 * on the first call.
 */
package com.weltaria.common.utils;

import android.content.Context;

import java.util.TimeZone;

/**
 * Days since the first launch, by the local calendar: 0 on the first day, 1 the next day.
 */
public class AppLuncherDayUtil {

    private static final String FIRST_DAY = "dbt_first_launch_day";
    private static final AppLuncherDayUtil instance = new AppLuncherDayUtil();

    public static AppLuncherDayUtil getInstance() {
        return instance;
    }

    public int getLauncherDays(Context ctx) {
        long now = System.currentTimeMillis();
        // Adding the zone offset before dividing by a day's milliseconds gives a local day number,
        // so 23:00 and 01:00 the next morning are one day apart.
        int today = (int) ((now + TimeZone.getDefault().getOffset(now)) / 86400000L);
        int firstDay = SharedPreferencesUtil.getInstance().getInt(ctx, FIRST_DAY, -1);
        if (firstDay < 0) {
            firstDay = today;
            SharedPreferencesUtil.getInstance().setInt(ctx, FIRST_DAY, firstDay);
        }
        return today - firstDay;
    }
}
