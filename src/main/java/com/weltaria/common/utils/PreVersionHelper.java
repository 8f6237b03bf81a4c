package com.weltaria.common.utils;

import com.weltaria.common.ConstantReader;

public class PreVersionHelper {

    /** The setting useAppCommonInfoPage, which also picks the privacy manager in VALDARIXConfigure. */
    public static boolean getUseAppCommonInfoPage() {
        // False when the setting is missing.
        return ConstantReader.getAdsContantValueBool("useAppCommonInfoPage", false);
    }
}
