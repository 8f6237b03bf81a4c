/*
 * Implements AliDunManager by logging each call under "DBT-AliDunManager" with a "test-" prefix;
 * getSecuritySession returns an empty string, and the init methods do nothing else.
 */
package com.weltaria.common.managers;

import android.content.Context;

import com.weltaria.common.utils.DBTLogger;

/**
 * 阿里云盾
 */
public class AliDunManagerTest implements AliDunManager {

    private void log(String content) {
        DBTLogger.LogD("DBT-AliDunManager", "test-" + content);
    }

    @Override
    public void init(Context context) {
        log("init");
    }

    @Override
    public String getSecuritySession() {
        log("getSecuritySession");
        return "";
    }

    @Override
    public void initApplication(Context context) {
        log("initApplication");
    }
}
