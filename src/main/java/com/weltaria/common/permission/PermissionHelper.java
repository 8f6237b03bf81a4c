package com.weltaria.common.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import com.weltaria.common.utils.DBTLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限申请: asks the system for the permissions not yet granted under the interface's request
 * code; the Activity hands the result back to requestPermissionsResult. All granted tells
 * requestPermissionsSuccess, any refused requestPermissionsFail.
 */
public class PermissionHelper {

    private static final String TAG = "DBT-PermissionHelper";
    private final Activity mActivity;
    private final PermissionInterface mPermissionInterface;

    public PermissionHelper(Activity activity, PermissionInterface permissionInterface) {
        mActivity = activity;
        mPermissionInterface = permissionInterface;
    }

    /**
     * Tells success at once when nothing is missing; otherwise the answer comes only through
     * requestPermissionsResult.
     */
    public void requestPermissions() {
        List<String> denied = new ArrayList<>();
        // Below Android 6 the permissions are granted at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : mPermissionInterface.getPermissions()) {
                if (mActivity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    denied.add(permission);
                }
            }
        }
        if (denied.isEmpty()) {
            DBTLogger.LogD(TAG, "权限已全部获得");
            mPermissionInterface.requestPermissionsSuccess();
            return;
        }
        // Only the missing permissions are asked for, so the result arrays cover those alone.
        mActivity.requestPermissions(denied.toArray(new String[0]), mPermissionInterface.getPermissionsRequestCode());
    }

    /**
     * Returns false, and tells nobody, for a result of another request code.
     */
    public boolean requestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != mPermissionInterface.getPermissionsRequestCode()) {
            return false;
        }
        // A null or empty result, as on a cancelled request, counts as a refusal.
        boolean allGranted = grantResults != null && grantResults.length > 0;
        // Stops at the first refusal; one refused permission fails the whole request.
        for (int i = 0; allGranted && i < grantResults.length; i++) {
            allGranted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
        }
        DBTLogger.LogD(TAG, "requestPermissionsResult allGranted:" + allGranted);
        if (allGranted) {
            mPermissionInterface.requestPermissionsSuccess();
        } else {
            mPermissionInterface.requestPermissionsFail();
        }
        return true;
    }
}
