/*
 * Gives a numeric language code from the Context's configured locale, where only Chinese counts.
 */
package com.weltaria.common.utils;

import android.content.Context;

public class LocaleUtils {

    private static final LocaleUtils instance = new LocaleUtils();

    public static LocaleUtils getInstance() {
        return instance;
    }

    /** 1 for a Chinese system language, 0 for any other. */
    public int getLanguageCode(Context ctx) {
        return "zh".equals(ctx.getResources().getConfiguration().locale.getLanguage()) ? 1 : 0;
    }
}
