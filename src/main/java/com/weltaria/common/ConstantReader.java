package com.weltaria.common;

import com.weltaria.common.utils.DBTLogger;
import com.weltaria.common.utils.TypeUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * 本地配置: the app's settings by key, read once from assets/app_constants.properties through the
 * Application's AssetManager. ContantReader, com.weltaria.ad.AdsContantReader and
 * com.valdarix.common.DBTConstantReader are this reader under the names their callers use.
 */
public class ConstantReader {

    private static final String TAG = "DBT-ConstantReader";
    private static final String FILE = "app_constants.properties";
    private static Properties settings;

    private static synchronized Properties settings() {
        if (settings == null) {
            Properties loaded = new Properties();
            try (InputStream in = UserAppHelper.curApp().getAssets().open(FILE)) {
                loaded.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            } catch (IOException e) {
                DBTLogger.LogE(TAG, "读取" + FILE + "失败: " + e);
            }
            settings = loaded;
        }
        return settings;
    }

    /** The value set for the key, or null when the file has none. */
    public static String getValue(String key) {
        String value = settings().getProperty(key);
        return value == null ? null : value.trim();
    }

    public static String getAdsContantValueString(String key, String defValue) {
        String value = getValue(key);
        return value == null ? defValue : value;
    }

    public static int getAdsContantValueInt(String key, int defValue) {
        return TypeUtil.ObjectToIntDef(getValue(key), defValue);
    }

    public static boolean getAdsContantValueBool(String key, boolean defValue) {
        String value = getValue(key);
        return value == null || value.isEmpty() ? defValue : TypeUtil.ObjectToBoolean(value);
    }
}
