package com.weltaria.common.permission;

/**
 * What PermissionHelper asks for, under which request code, and whom it tells the result.
 */
public interface PermissionInterface {
    String[] getPermissions();

    /**
     * Must match the code the Activity passes back, or the result is ignored.
     */
    int getPermissionsRequestCode();

    void requestPermissionsSuccess();

    void requestPermissionsFail();
}
