package com.weltaria.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.weltaria.ad.PayManagerTemplate;
import com.weltaria.common.ConstantReader;
import com.weltaria.common.UserApp;
import com.weltaria.common.UserAppHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;

import payplatform.PayPlatform;
import stubserver.StubServer;

/**
 * Order verification against the stand-in server, which verifies a paid order. The reply key in DBTVerifyNetUtil is a
 * placeholder that is no AES key, so no reply can be decrypted: even an order the server verifies
 * ends as SERVER_ERR, and "0000" success is out of reach.
 */
@RunWith(RobolectricTestRunner.class)
public class DBTVerifyNetUtilTest {

    private volatile String failedCode;

    @Before
    public void startServer() throws Exception {
        UserAppHelper.getInstance().init(RuntimeEnvironment.getApplication());
        StubServer.start();
        StubServer.reset();
    }

    @Test
    public void aVerifiedOrderStaysUnconfirmedBehindThePlaceholderKey() throws Exception {
        UserApp.initPayInStartAct(RuntimeEnvironment.getApplication());
        PayPlatform.succeedNextPurchase();
        PayManagerTemplate.newOrderInfoByGameStatic("gem_10", "role1", (PayManagerCom.NewOrderInfoCallback) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{PayManagerCom.NewOrderInfoCallback.class}, (proxy, method, args) -> null));
        PayData order = PaySqliteHelper.getInstance(RuntimeEnvironment.getApplication()).queryFailureAllOrderUseToRestoreServer().get(0);
        post("/pay/verify", order);
        assertEquals(ErrorCode.SERVER_ERR.code, failedCode);
        StubServer.Hit hit = StubServer.hits().get(0);
        assertEquals("POST", hit.method);
        assertTrue(hit.body, hit.body.startsWith("apiVer=2.3&ENCODE_DATA="));
    }

    @Test
    public void aServerErrorIsANetError() throws Exception {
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
        long deadline = System.currentTimeMillis() + 10000;
        while (failedCode == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
