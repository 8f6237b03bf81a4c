package com.weltaria.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.weltaria.common.ConstantReader;
import com.weltaria.common.UserAppHelper;
import com.weltaria.common.utils.DBTLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 支付管理基类: the base of a pay platform's pay manager. PayManagerTemplate hands the game's calls to
 * it. A platform overrides newOrderInfo (it makes the order number and hands it back) and buyProduct
 * (it starts the purchase), and reports each purchase with platSucceed or payFailed; this class keeps
 * the orders in the order store, has each paid order verified by the order verification server and
 * calls the game's callbacks. getProductInfo answers a product's info as the JSON of a PayData
 * (productId, productDesc, productPrice), "" for a product the platform does not know. The other
 * members are the platform's own pages and services, which a plain platform does not have.
 */
public class PayManagerCom {

    protected static final String TAG = "DBT-PayManager";
    /** The order verification route on the server of the ServerUrl setting. */
    private static final String VERIFY_PATH = "/pay/verify";

    public interface NewOrderInfoCallback {
        void startNewOrderCallback(String orderId);

        void platSucceedCallback(String orderId, String productId);

        void payFailedCallback(String orderId, String msg);
    }

    /** Each order a map of "orderId" and "productId". */
    public interface GetFailedOrdersByPlatCallback {
        void getFailedOrdersByPlatCallback(List<Map<String, String>> orders);
    }

    public interface GetFixOrdersByPlatCallback {
        void getFixOrdersByPlatCallback(List<Map<String, String>> orders);
    }

    public interface SubscriptionResultCallback {
        void getSubscriptionResultCallBack(String skuId, String orderId, int status, String msg);
    }

    protected Context mContext;
    /**
     * Game callbacks by order number. Each is removed when its order's result is told, so the game
     * hears one result per order. They live only in memory.
     */
    private final Map<String, NewOrderInfoCallback> orderCallbacks = new HashMap<>();

    protected PayManagerCom() {
        // The Application context until a start or game Activity replaces it.
        mContext = UserAppHelper.curApp();
    }

    /** Pay start in the start Activity: orders whose verification failed are set back to SUCCESS (nothing re-sends them). */
    public void initInStartAct(Context ctx) {
        // The start Activity's context replaces the Application one.
        mContext = ctx;
        PayDBUtil.getInstance().init(ctx);
    }

    public void init(Activity act) {
        mContext = act;
    }

    public void setContext(Activity act) {
        mContext = act;
    }

    public void initInGameFirstSceneLoadEnd(Activity act) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public boolean supportExit() {
        return false;
    }

    public void exit(Activity act) {
    }

    public void jumpLeisureSubject() {
    }

    /**
     * "" for an unknown product, and newOrderInfoByGame then stores a price of 0.
     */
    public String getProductInfo(String productId) {
        return "";
    }

    public void loadProductInfo(String productId) {
    }

    public boolean isNeedRestore() {
        return false;
    }

    public void getSubscriptionResult(String skuId, String ticket, SubscriptionResultCallback cb) {
        DBTLogger.LogD(TAG, "getSubscriptionResult skuId:" + skuId);
    }

    /** The platform makes the order number and hands it to cb before the purchase starts. */
    public void newOrderInfo(String skuId, String extInfo, PayComCallback<String> cb) {
        DBTLogger.LogD(TAG, "newOrderInfo skuId:" + skuId);
    }

    /** The purchase of the order starts. */
    public void buyProduct(String skuId, String orderNum) {
        DBTLogger.LogD(TAG, "buyProduct skuId:" + skuId + " orderNum:" + orderNum);
    }

    /** A purchase for the game: the new order is stored and told to the game, then its result. */
    public void newOrderInfoByGame(final String productId, final String extInfo, final NewOrderInfoCallback callback) {
        newOrderInfo(productId, extInfo, new PayComCallback<String>() {
            @Override
            public void result(String orderNum) {
                PayData payData = new PayData();
                payData.orderNum = orderNum;
                payData.pltOrderNum = "";
                payData.productId = productId;
                payData.productDesc = extInfo;
                // Gson reads the "" of an unknown product as null, so the price becomes 0.
                PayData product = new Gson().fromJson(getProductInfo(productId), PayData.class);
                payData.productPrice = product == null ? 0 : product.productPrice;
                // The order is stored before the game hears of it, so a later paid report can find
                // it.
                PayDBUtil.getInstance().insertOrderSign(mContext, payData);
                // The callback is keyed before startNewOrderCallback, so a result that arrives
                // during that call still finds it.
                orderCallbacks.put(orderNum, callback);
                callback.startNewOrderCallback(orderNum);
            }
        });
    }

    /**
     * The platform's report of a paid order: it is stored as paid and posted to the order verification
     * server; a verified order is told to the game as paid, a refused one is stored as VERIFY_FAILED
     * with the reason, which the game hears as a failure.
     */
    public void platSucceed(final String orderNum, String pltOrderNum) {
        final PayData order = PaySqliteHelper.getInstance(mContext).queryOrder(orderNum);
        order.pltOrderNum = pltOrderNum;
        // The order is stored as SUCCESS before the post, so a paid order stays among the failed
        // orders if its verification fails. The count is always 1, and money is the price as text:
        // 6.0f gives "6.0".
        PayDBUtil.getInstance().modifyPayStatus(mContext, orderNum, PaySqliteHelper.PayStatus.SUCCESS, pltOrderNum,
                String.valueOf(order.productPrice), 1);
        DBTVerifyNetUtil.post(order, ConstantReader.getAdsContantValueString("ServerUrl", ""), VERIFY_PATH,
                DBTNetResultBean.class, new DBTNetCallback<DBTNetResultBean>() {
            @Override
            public void onSuccess(DBTNetResultBean result) {
                // remove ensures that a second report for the same order calls no game callback.
                NewOrderInfoCallback callback = orderCallbacks.remove(orderNum);
                if (callback != null) {
                    callback.platSucceedCallback(orderNum, order.productId);
                }
            }

            @Override
            public void onFailed(String code, String msg) {
                DBTLogger.LogD(TAG, "verify failed orderNum:" + orderNum + " code:" + code + " msg:" + msg);
                // The row and its reason are kept, and resetVerifyStatus can set VERIFY_FAILED
                // orders back to SUCCESS.
                PayDBUtil.getInstance().modifyPayStatus(mContext, orderNum, PaySqliteHelper.PayStatus.VERIFY_FAILED, msg);
                NewOrderInfoCallback callback = orderCallbacks.remove(orderNum);
                if (callback != null) {
                    callback.payFailedCallback(orderNum, msg);
                }
            }
        });
    }

    /** The platform's report of an order that was not paid. */
    public void payFailed(String orderNum, String msg) {
        // FAILED orders were not paid, so they are not among the store's SUCCESS orders that the
        // game restores.
        PayDBUtil.getInstance().modifyPayStatus(mContext, orderNum, PaySqliteHelper.PayStatus.FAILED, msg);
        NewOrderInfoCallback callback = orderCallbacks.remove(orderNum);
        if (callback != null) {
            callback.payFailedCallback(orderNum, msg);
        }
    }

    /** The game has delivered the product of the order. */
    public void buySuccessCallBackFormUser(String orderNum) {
        // FINISH takes the order out of the SUCCESS orders, and the fail reason is set to "".
        PayDBUtil.getInstance().modifyPayStatus(mContext, orderNum, PaySqliteHelper.PayStatus.FINISH, "");
    }

    /** Paid orders that the game has not yet delivered, those whose verification failed among them. */
    public void getFailedOrdersByPlat(GetFailedOrdersByPlatCallback callback) {
        // The store's SUCCESS orders come first, then PayDBUtil's list. Nothing here removes
        // duplicates.
        List<PayData> datas = new ArrayList<>(PaySqliteHelper.getInstance(mContext).queryFailureAllOrderUseToRestoreServer());
        datas.addAll(PayDBUtil.getInstance().queryFailureAllOrder(mContext));
        List<Map<String, String>> orders = new ArrayList<>();
        for (PayData data : datas) {
            // Only the order number and the product id reach the game.
            Map<String, String> order = new HashMap<>();
            order.put("orderId", data.orderNum);
            order.put("productId", data.productId);
            orders.add(order);
        }
        callback.getFailedOrdersByPlatCallback(orders);
    }

    /** A platform's own fix orders (补单); a plain platform has none. */
    public void getFixOrdersByPlat(GetFixOrdersByPlatCallback callback) {
        callback.getFixOrdersByPlatCallback(new ArrayList<Map<String, String>>());
    }

    public void fixOrderResult(String orderNum, String price, String desc) {
        DBTLogger.LogD(TAG, "fixOrderResult orderNum:" + orderNum + " price:" + price + " desc:" + desc);
    }
}
