/*
 * Runs an in-game runtime-permission request through PermissionHelper when the setting
 * PermissionInGameRequest is on. checkRequestPermission creates the helper and starts the request.
 * The Activity must forward onRequestPermissionsResult, which passes the result to that helper and
 * drops the helper once it reports the result as handled.
 */
package com.weltaria.common.managers;

import android.app.Activity;

import com.weltaria.common.ConstantReader;
import com.weltaria.common.permission.PermissionHelper;
import com.weltaria.common.permission.PermissionInterface;
import com.weltaria.common.permission.Permissions;
import com.weltaria.common.utils.DBTLogger;

/**
 * Asks for the permissions when the game's first scene has loaded, where the setting
 * PermissionInGameRequest moves the request into the game. Its own request code keeps its result
 * apart from the launch request's (1000).
 */
public class PermissionRequestManagerImp implements PermissionRequestManager {

    private static final String TAG = "DBT-PermissionRequestManager";
    static final int IN_GAME_REQUEST_CODE = 1001;
    private PermissionHelper mPermissionHelper;

    @Override
    public void checkRequestPermission(Activity activity) {
        // With the setting off, no helper is created, so forwarded results are ignored.
        if (!ConstantReader.getAdsContantValueBool("PermissionInGameRequest", false)) {
            return;
        }
        mPermissionHelper = new PermissionHelper(activity, new PermissionInterface() {
            @Override
            public String[] getPermissions() {
                return Permissions.getPermissions();
            }

            @Override
            public int getPermissionsRequestCode() {
                return IN_GAME_REQUEST_CODE;
            }

            @Override
            public void requestPermissionsSuccess() {
                DBTLogger.LogD(TAG, "游戏内权限申请成功");
            }

            @Override
            public void requestPermissionsFail() {
                DBTLogger.LogD(TAG, "游戏内权限申请，用户没有授权");
            }
        });
        // The helper is kept in the field so the later result reaches the same instance; a second
        // call replaces it.
        mPermissionHelper.requestPermissions();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (mPermissionHelper != null && mPermissionHelper.requestPermissionsResult(requestCode, permissions, grantResults)) {
            // The helper is cleared only when it returns true, so a result it does not claim
            // leaves it waiting.
            mPermissionHelper = null;
        }
    }
}
