/*
 * Drives one purchase through PayManagerTemplate's static entry points on a Robolectric
 * application and checks the callbacks the game would see. Each callback appends a line starting
 * with its status code (0 order started, 1 paid, -1 failed), so a test can compare the whole
 * ordered list at once. startPay initialises the user helper before payment, and failedOrders
 * reads the platform's failed-order list through a callback that stores it in a field.
 */
package com.weltaria.ad;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.weltaria.common.UserApp;
import com.weltaria.common.UserAppHelper;
import com.weltaria.pay.PayManagerCom;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The game's pay calls as VALDARIXConfigure makes them, with VALDARIXPay's callbacks. */
@RunWith(RobolectricTestRunner.class)
public class PayManagerTemplateTest {

    private final List<String> results = new ArrayList<>();
    private final PayManagerCom.NewOrderInfoCallback callback = new PayManagerCom.NewOrderInfoCallback() {
        @Override
        public void startNewOrderCallback(String orderId) {
            results.add("0 " + orderId);
        }

        @Override
        public void platSucceedCallback(String orderId, String productId) {
            results.add("1 " + orderId + " " + productId);
        }

        @Override
        public void payFailedCallback(String orderId, String msg) {
            results.add("-1 " + orderId + " " + msg);
        }
    };
    private List<Map<String, String>> failedOrders;

    @Before
    public void startPay() {
        Application app = RuntimeEnvironment.getApplication();
        UserAppHelper.getInstance().init(app);
        UserApp.initPayInStartAct(app);
    }

    @Test
    public void anUnpaidPurchaseIsRefused() {
        PayManagerTemplate.newOrderInfoByGameStatic("gem_10", "role1", callback);
        // The started line is "0 " plus the id, so dropping the first two characters gives back
        // the order id the template generated; for example "0 abc" gives "abc".
        String orderId = results.get(0).substring(2);
        assertEquals(List.of("0 " + orderId, "-1 " + orderId + " unpaid"), results);
        assertEquals(List.of(), failedOrders());
    }

    private List<Map<String, String>> failedOrders() {
        // The field is read straight after the call, so the returned list only reflects a callback
        // made before getFailedOrdersByPlatStatic returns.
        PayManagerTemplate.getFailedOrdersByPlatStatic(orders -> failedOrders = orders);
        return failedOrders;
    }
}
