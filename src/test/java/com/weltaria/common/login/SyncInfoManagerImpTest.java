/*
 * Runs the sync manager against a local stub server with a fixed device id. It checks that login
 * returns the same user id each time and that saved data is kept separately per user id. Results
 * arrive later, so next waits for the results list to grow while pumping the main looper, then
 * returns the newly added entry.
 */
package com.weltaria.common.login;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.provider.Settings;

import com.weltaria.common.UserAppHelper;
import com.weltaria.common.managers.DBTClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SyncInfoManagerImpTest {

    private final List<String> results = new ArrayList<>();
    private final ISyncInfoCallback saved = new ISyncInfoCallback() {
        public void onSuccess(String data) {
            results.add("ok " + data);
        }

        public void onFailed(int code, String msg) {
            results.add("failed " + code);
        }
    };
    private final ISyncInfoLoginCallback loggedIn = new ISyncInfoLoginCallback() {
        public void onLoginSuccess(String uid) {
            results.add(uid);
        }

        public void onLoginFailed(int code, String msg) {
            results.add("failed " + code);
        }
    };

    /**
     * Polls every 10 ms for up to 10 s. If nothing arrives, results.get(n) throws
     * IndexOutOfBoundsException, so the test fails instead of hanging.
     */
    private String next() throws InterruptedException {
        int n = results.size();
        long deadline = System.currentTimeMillis() + 10000;
        while (results.size() == n && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        return results.get(n);
    }

    @Test
    public void savesUpAndDownPerUserOnTheServer() throws Exception {
        StubServer.start();
        UserAppHelper.getInstance().init(RuntimeEnvironment.getApplication());
        // The device id is fixed before the first login, so both logins come from the same device.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        DBTClient.registerManager(SyncInfoManager.class, SyncInfoManagerImp.class.getName());
        SyncInfoManager sync = DBTClient.getManager(SyncInfoManager.class);

        sync.login(loggedIn);
        String uid = next();
        assertFalse(uid.isEmpty() || uid.startsWith("failed"));
        sync.login(loggedIn);
        assertEquals(uid, next());

        sync.uploadInfo(uid, "{\"level\":3}", saved);
        assertEquals("ok ", next());
        sync.downloadInfo(uid, saved);
        assertEquals("ok {\"level\":3}", next());
        // An id that never saved anything reads back empty data rather than this user's save.
        sync.downloadInfo(uid + "-other", saved);
        assertEquals("ok ", next());
        // An empty user id fails with code 1.
        sync.uploadInfo("", "{}", saved);
        assertEquals("failed 1", next());
    }
}
