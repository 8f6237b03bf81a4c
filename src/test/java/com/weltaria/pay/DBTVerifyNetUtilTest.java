/*
 * Tests that DBTVerifyNetUtil.post reports a failed request through its failure callback.
 * startServer sets up UserAppHelper with the Robolectric application and starts and resets
 * StubServer. post() then sends an order to a path under the ServerUrl setting and pumps the main
 * looper until a callback has written failedCode or ten seconds pass.
 */
package com.weltaria.pay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.weltaria.common.ConstantReader;
import com.weltaria.common.UserAppHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * DBTVerifyNetUtil's error path against the stand-in server. Its answered path, a paid order that PayManagerCom
 * posts, ends as SERVER_ERR behind the placeholder reply key: VALDARIXPlugTest's purchase.
 */
@RunWith(RobolectricTestRunner.class)
public class DBTVerifyNetUtilTest {

    /**
     * Written by either callback and read by the wait loop in post(), so volatile makes a write
     * from another thread visible; it stays null until a callback fires.
     */
    private volatile String failedCode;

    @Before
    public void startServer() throws Exception {
        UserAppHelper.getInstance().init(RuntimeEnvironment.getApplication());
        StubServer.start();
        StubServer.reset();
    }

    @Test
    public void aServerErrorIsANetError() throws Exception {
        // The test serves nothing at /pay/none and expects the failure to arrive as the code of
        // ErrorCode.NET_ERR.
        post("/pay/none", new PayData());
        assertEquals(ErrorCode.NET_ERR.code, failedCode);
    }

    private void post(String path, PayData order) throws InterruptedException {
        String server = ConstantReader.getAdsContantValueString("ServerUrl", "");
        DBTVerifyNetUtil.post(order, server, path, DBTNetResultBean.class, new DBTNetCallback<DBTNetResultBean>() {
            @Override
            public void onSuccess(DBTNetResultBean result) {
                failedCode = "success";
            }

            @Override
            public void onFailed(String code, String msg) {
                failedCode = code;
            }
        });
        // After 10000 ms the loop gives up, so a missing callback fails the assertion with a null
        // instead of hanging the test.
        long deadline = System.currentTimeMillis() + 10000;
        while (failedCode == null && System.currentTimeMillis() < deadline) {
            // idle() runs what is queued on Robolectric's main looper, where a callback posted to
            // the main thread would wait; the 20 ms sleep lets other threads move on between
            // passes.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
