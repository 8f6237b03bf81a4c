package com.weltaria.common.managers;

import android.app.Activity;

/**
 * 游戏内权限申请: asks for the runtime permissions in game, and takes the system's result that the
 * Activity forwards.
 */
public interface PermissionRequestManager {
    void checkRequestPermission(Activity activity);

    /**
     * The Activity can pass every result; only this manager's own request code is handled.
     */
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
