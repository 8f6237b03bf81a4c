package com.bytedance.sdk.openadsdk.core;

import android.content.Context;

import com.weltaria.common.UserAppHelper;

/**
 * Stand-in for the ad SDK's (obfuscated) holder of its context and settings: the context is the
 * app's Application.
 */
public class m_2 {

    private static final SdkSettings settings = new SdkSettings();

    public static Context a() {
        return UserAppHelper.curApp();
    }

    public static SdkSettings h() {
        return settings;
    }
}
