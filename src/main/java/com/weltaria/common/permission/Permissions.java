package com.weltaria.common.permission;

import android.Manifest;

/**
 * 运行时权限: the dangerous permissions the app declares and asks for after privacy consent (the
 * phone state for the device id).
 */
public class Permissions {

    public static String[] getPermissions() {
        // A new array each call, so callers may change it.
        return new String[]{Manifest.permission.READ_PHONE_STATE};
    }
}
