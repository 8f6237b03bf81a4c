package com.weltaria.common;

/**
 * The game's callback for VALDARIXConfigure.requestPermissions: one of the two after the privacy
 * dialog and the runtime permission request.
 */
public interface PermissionResultDelegate {
    void requestPermissionsSuccess();

    void requestPermissionsFail();
}
