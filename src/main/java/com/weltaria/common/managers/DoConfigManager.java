/*
 * Declares the launch-rules manager: config loading at the welcome screen or on demand, activity
 * lifecycle hooks, dialogs, and whether the update entrance shows.
 */
package com.weltaria.common.managers;

import android.app.Activity;
import android.content.Context;

/**
 * 启动规则接口
 */
public interface DoConfigManager {

    interface ConfigCallback {
        void onConfigCallback();
    }

    void showConfigDialog(Context context);

    void onWelcomeLoadConfig(ConfigCallback callback);

    void doLoadConfig(Context context);

    void onActivityCreate(Activity activity);

    void onActivityResume();

    void onActivityPause();

    void onActivityDestroy();

    void showClickDialog();

    boolean checkShowUpdateEntrance();
}
