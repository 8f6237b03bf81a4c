/*
 * Receives the result of the privacy flow as a status number and a message.
 */
package com.weltaria.common.managers;

/**
 * 隐私流程结果回调
 */
public interface PrivacyDelegate {
    void onComplete(int status, String msg);
}
