/*
 * Declares one method, getWZChannel, which returns a channel string.
 */
package com.weltaria.common.managers;

/**
 * 旺赚渠道
 */
public interface WangZhuanChannelManager {
    String getWZChannel();
}
