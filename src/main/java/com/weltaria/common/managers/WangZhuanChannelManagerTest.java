/*
 * Implements WangZhuanChannelManager by logging each call under "DBT-WangZhuanChannelManager" and
 * returning an empty channel string.
 */
package com.weltaria.common.managers;

import com.weltaria.common.utils.DBTLogger;

/**
 * 旺赚渠道
 */
public class WangZhuanChannelManagerTest implements WangZhuanChannelManager {

    private void log(String content) {
        DBTLogger.LogD("DBT-WangZhuanChannelManager", "test-" + content);
    }

    @Override
    public String getWZChannel() {
        log("getWZChannel");
        return "";
    }
}
