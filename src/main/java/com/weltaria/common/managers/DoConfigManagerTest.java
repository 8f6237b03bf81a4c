/*
 * Implements DoConfigManager by writing one debug line per call under the tag
 * "DBT-DoConfigManager" and doing nothing else. The exceptions are onWelcomeLoadConfig, which
 * invokes its callback immediately, and checkShowUpdateEntrance, which returns false.
 */
package com.weltaria.common.managers;

import android.app.Activity;
import android.content.Context;

import com.weltaria.common.utils.DBTLogger;

/**
 * 启动规则接口的测试实现
 */
public class DoConfigManagerTest implements DoConfigManager {

    @Override
    public void showConfigDialog(Context context) {
        DBTLogger.LogD("DBT-DoConfigManager", "Test showConfigDialog");
    }

    @Override
    public void onWelcomeLoadConfig(ConfigCallback callback) {
        DBTLogger.LogD("DBT-DoConfigManager", "Test onWelcomeLoadConfig");
        // The callback runs synchronously on the caller's thread before this method returns, so a
        // caller waiting on it continues at once; a null callback is skipped.
        if (callback != null) {
            callback.onConfigCallback();
        }
    }

    @Override
    public void doLoadConfig(Context context) {
        DBTLogger.LogD("DBT-DoConfigManager", "Test doLoadConfig");
    }

    @Override
    public void onActivityCreate(Activity activity) {
        DBTLogger.LogD("DBT-DoConfigManager", "Test onActivityCreate");
    }

    @Override
    public void onActivityResume() {
        DBTLogger.LogD("DBT-DoConfigManager", "Test onActivityResume");
    }

    @Override
    public void onActivityPause() {
        DBTLogger.LogD("DBT-DoConfigManager", "Test onActivityPause");
    }

    @Override
    public void onActivityDestroy() {
        DBTLogger.LogD("DBT-DoConfigManager", "Test onActivityDestroy");
    }

    @Override
    public void showClickDialog() {
        DBTLogger.LogD("DBT-DoConfigManager", "Test showClickDialog");
    }

    @Override
    public boolean checkShowUpdateEntrance() {
        DBTLogger.LogD("DBT-DoConfigManager", "Test checkShowUpdateEntrance");
        // Returns a constant false regardless of any state.
        return false;
    }
}
