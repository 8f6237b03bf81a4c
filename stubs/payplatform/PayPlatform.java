/*
 * Stand-in for the pay platform, a billing service, and the pay manager (a PayManagerCom) that it
 * brings to the app. It answers unpaid: every purchase is refused, unless a test calls
 * succeedNextPurchase() before buying; then that one purchase is paid and gets a platform order
 * number, which the order verification route (stubs/stubserver/OrderVerifyRoute) can check with
 * isPaid. It has no product info, no exit page, no leisure page and no fix orders.
 */
package payplatform;

import com.weltaria.pay.PayComCallback;
import com.weltaria.pay.PayManagerCom;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class PayPlatform extends PayManagerCom {

    private static volatile boolean payNextPurchase;
    /** Paid purchases: the platform's order number to the product. */
    private static final Map<String, String> paid = new ConcurrentHashMap<>();

    /** A test's own call: the next purchase is paid. */
    public static void succeedNextPurchase() {
        payNextPurchase = true;
    }

    public static boolean isPaid(String pltOrderNum, String productId) {
        return productId != null && productId.equals(paid.get(pltOrderNum));
    }

    @Override
    public void newOrderInfo(String skuId, String extInfo, PayComCallback<String> cb) {
        super.newOrderInfo(skuId, extInfo, cb);
        String orderNum = UUID.randomUUID().toString();
        cb.result(orderNum);
        buyProduct(skuId, orderNum);
    }

    @Override
    public void buyProduct(String skuId, String orderNum) {
        super.buyProduct(skuId, orderNum);
        if (payNextPurchase) {
            payNextPurchase = false;
            String pltOrderNum = UUID.randomUUID().toString();
            paid.put(pltOrderNum, skuId);
            platSucceed(orderNum, pltOrderNum);
        } else {
            payFailed(orderNum, "unpaid");
        }
    }
}
