/*
 * Declares the Alibaba Cloud shield's setup calls and its security-session getter.
 */
package com.weltaria.common.managers;

import android.content.Context;

/**
 * 阿里云盾
 */
public interface AliDunManager {
    void init(Context context);

    String getSecuritySession();

    void initApplication(Context context);
}
