/*
 * Stand-in for the pay platform, a billing service, and the pay manager (a PayManagerCom) that it
 * brings to the app. It answers unpaid: every purchase is refused, unless a test calls
 * succeedNextPurchase() before buying; then that one purchase is paid and gets a platform order
 * number, which the order verification route (stubs/stubserver/OrderVerifyRoute) can check with
 * isPaid (the app can't read that route's answer, so a paid order still ends VERIFY_FAILED). It keeps
 * a small product list and answers a known product's info (PayData's JSON: productId, productDesc
 * the name, productPrice), "" for an unknown id. It has no exit page, no leisure page and no fix orders.
 */
package payplatform;

import com.google.gson.Gson;
import com.weltaria.pay.PayComCallback;
import com.weltaria.pay.PayData;
import com.weltaria.pay.PayManagerCom;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class PayPlatform extends PayManagerCom {

    private static volatile boolean payNextPurchase;
    /** Paid purchases: the platform's order number to the product. */
    private static final Map<String, String> paid = new ConcurrentHashMap<>();
    /** The platform's products: id, name and price. */
    private static final Map<String, PayData> products = new HashMap<>();
    /** The info of the products loaded so far. */
    private final Map<String, String> productInfos = Collections.synchronizedMap(new HashMap<String, String>());

    static {
        product("gem_10", "10 gems", 6f);
        product("gem_60", "60 gems", 30f);
        product("no_ads", "No ads", 18f);
    }

    private static void product(String id, String name, float price) {
        PayData product = new PayData();
        product.productId = id;
        product.productDesc = name;
        product.productPrice = price;
        products.put(id, product);
    }

    /** A test's own call: the next purchase is paid. */
    public static void succeedNextPurchase() {
        payNextPurchase = true;
    }

    public static boolean isPaid(String pltOrderNum, String productId) {
        return productId != null && productId.equals(paid.get(pltOrderNum));
    }

    @Override
    public void loadProductInfo(String productId) {
        PayData product = products.get(productId);
        if (product != null) {
            productInfos.put(productId, new Gson().toJson(product));
        }
    }

    @Override
    public String getProductInfo(String productId) {
        if (!productInfos.containsKey(productId)) {
            loadProductInfo(productId);
        }
        String info = productInfos.get(productId);
        return info == null ? "" : info;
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
