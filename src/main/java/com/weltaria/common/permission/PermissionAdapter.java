package com.weltaria.common.permission;

import android.Manifest;
import android.app.Activity;
import android.text.TextUtils;

import com.weltaria.common.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 权限说明: the text of the app's permissions for the privacy dialog, and whether an app update
 * added permissions since the last check.
 */
public class PermissionAdapter {

    private static final String PERMISSIONS_KEY = "dbt_privacy_permissions";
    private static final String ADDED_PERMISSIONS_KEY = "dbt_privacy_added_permissions";

    /**
     * True once, at the first check after an update added permissions; the permissions checked are
     * kept for the next check, and the added ones for getUpdatePermissionsDesc2. The first check of
     * an install keeps the list and is no update.
     */
    public static boolean getIsPermissionUpdated(Activity act) {
        String current = TextUtils.join(",", Permissions.getPermissions());
        String last = SharedPreferencesUtil.getInstance().getString(act, PERMISSIONS_KEY, null);
        // The list is saved before the comparison, so a second call after the same update compares
        // with the new list and returns false.
        SharedPreferencesUtil.getInstance().setString(act, PERMISSIONS_KEY, current);
        if (last == null) {
            return false;
        }
        List<String> added = new ArrayList<>();
        // Only permissions missing from the saved list count as added; ones dropped since the last
        // check are not reported.
        List<String> known = Arrays.asList(last.split(","));
        for (String permission : Permissions.getPermissions()) {
            if (!known.contains(permission)) {
                added.add(permission);
            }
        }
        if (added.isEmpty()) {
            return false;
        }
        // Written only when something was added, so a check that finds nothing leaves the earlier
        // update's list for getUpdatePermissionsDesc2.
        SharedPreferencesUtil.getInstance().setString(act, ADDED_PERMISSIONS_KEY, TextUtils.join(",", added));
        return true;
    }

    /** The description of every permission the app asks for, as HTML lines. */
    public static String getUpdatePermissionsDesc(Activity act) {
        return describe(Permissions.getPermissions());
    }

    /** The description of the permissions the last update added, as HTML lines; "" when none. */
    public static String getUpdatePermissionsDesc2(Activity act) {
        String added = SharedPreferencesUtil.getInstance().getString(act, ADDED_PERMISSIONS_KEY, "");
        return TextUtils.isEmpty(added) ? "" : describe(added.split(","));
    }

    private static String describe(String[] permissions) {
        List<String> lines = new ArrayList<>();
        for (String permission : permissions) {
            if (Manifest.permission.READ_PHONE_STATE.equals(permission)) {
                lines.add("<b>电话权限</b>：读取设备标识，用于统计分析与账号安全。");
            } else {
                // Other permissions show the part after the last dot, e.g.
                // "android.permission.CAMERA" gives "CAMERA"; a name without a dot shows whole.
                lines.add("<b>" + permission.substring(permission.lastIndexOf('.') + 1) + "</b>");
            }
        }
        return TextUtils.join("<br>", lines);
    }
}
