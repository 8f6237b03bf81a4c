package com.weltaria.common.utils;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.weltaria.common.UserAppHelper;

import java.util.Locale;

/**
 * 设备信息
 */
public class DevicesUtils {

    /** The IMEI, or "" where the system gives none (no permission, Android 10 and later). */
    public static String getIMEI() {
        try {
            TelephonyManager tm = (TelephonyManager) UserAppHelper.curApp().getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId throws SecurityException without the phone permission and, for ordinary
            // apps, on Android 10 and later.
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getAndroidId() {
        String id = Settings.Secure.getString(UserAppHelper.curApp().getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null id becomes "".
        return id == null ? "" : id;
    }

    public static String getDeviceId() {
        return getDeviceId(true);
    }

    /** The IMEI when useImei and it is valid, else the Android id. */
    public static String getDeviceId(boolean useImei) {
        if (useImei) {
            String imei = getIMEI();
            // An IMEI that fails checkIMEI falls back to the Android id.
            if (CommonUtil.checkIMEI(imei)) {
                return imei;
            }
        }
        return getAndroidId();
    }

    /** The system language's ISO code, with "cn" for Chinese. */
    public static String getCurrentLanguage(Context ctx) {
        // Locale.ENGLISH keeps the lowering the same under any default locale, such as Turkish.
        String language = ctx.getResources().getConfiguration().locale.getLanguage().toLowerCase(Locale.ENGLISH);
        return "zh".equals(language) ? "cn" : language;
    }
}
