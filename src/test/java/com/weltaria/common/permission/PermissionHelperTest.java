/*
 * Exercises PermissionHelper's request and result flow on a Robolectric activity, and
 * PermissionAdapter's detection of a changed permission list. The first test calls
 * requestPermissions and reads the shadow's last permission request. It then feeds results under a
 * matching and a non-matching code and records the callbacks in order. The second test rewrites a
 * stored preference so that the current list looks newly added.
 */
package com.weltaria.common.permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import com.weltaria.common.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest {

    @Test
    public void asksForTheMissingPermissionsUnderItsCode() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Callbacks append here, so the final assertion checks both their number and their order.
        List<String> results = new ArrayList<>();
        // As VALDARIXConfigure.requestPermissions sets it up after consent.
        PermissionHelper helper = new PermissionHelper(activity, new PermissionInterface() {
            public String[] getPermissions() {
                return Permissions.getPermissions();
            }

            public int getPermissionsRequestCode() {
                return 1000;
            }

            public void requestPermissionsSuccess() {
                results.add("success");
            }

            public void requestPermissionsFail() {
                results.add("fail");
            }
        });
        helper.requestPermissions();
        // No dialog appears under Robolectric; the shadow records the request so its code and
        // permission array can be read back.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1000, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE}, request.requestedPermissions);

        // The Activity forwards every result; only 1000 is this helper's.
        assertFalse(helper.requestPermissionsResult(1001, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED}));
        // A denial under the helper's own code is handled (true) and fires requestPermissionsFail,
        // the first entry in results.
        assertTrue(helper.requestPermissionsResult(1000, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED}));
        // A grant under the same code fires requestPermissionsSuccess; its return value is not
        // checked here.
        helper.requestPermissionsResult(1000, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // Granted already: no request, success at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // With the permission now granted on the shadow application, requestPermissions reports
        // success directly, which gives the third entry.
        helper.requestPermissions();
        assertEquals(Arrays.asList("fail", "success", "success"), results);
    }

    @Test
    public void addedPermissionsAreAnUpdateOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The first check of an install is no update; then an app version that asked for none.
        assertFalse(PermissionAdapter.getIsPermissionUpdated(activity));
        // An empty stored list makes every current permission count as added, so the next check
        // reports an update.
        SharedPreferencesUtil.getInstance().setString(activity, "dbt_privacy_permissions", "");
        assertTrue(PermissionAdapter.getIsPermissionUpdated(activity));
        // The check stores the current list, so asking again straight away reports no update.
        assertFalse(PermissionAdapter.getIsPermissionUpdated(activity));
        // The update's description text contains the phone-permission label.
        assertTrue(PermissionAdapter.getUpdatePermissionsDesc2(activity).contains("电话权限"));
    }
}
