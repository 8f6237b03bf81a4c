/*
 * Declares the permissions to request, their title and description texts, and a callback for
 * denied permissions.
 */
package com.weltaria.common.permission;

public interface CommonPermissionInterface {
    String[] getPermissions();
    String[] getPermissionsTitleAndDesc();
    void deniedPermissionsCallback(String[] permissionName);
}
