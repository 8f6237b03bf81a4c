package com.weltaria.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.weltaria.common.managers.DBTClient;
import com.weltaria.pay.PayManagerCom;

/**
 * The app's pay front end: it hands the game's pay calls to the pay manager of the pay platform, and
 * the platform's results come back to the game's callbacks through that manager.
 */
public class PayManagerTemplate {

    /** The pay manager that the pay platform brings. */
    private static final String PAY_PLATFORM_MANAGER = "payplatform.PayPlatform";
    private static PayManagerTemplate instance;
    private final PayManagerCom payManager;

    private PayManagerTemplate() {
        DBTClient.registerManager(PayManagerCom.class, PAY_PLATFORM_MANAGER);
        payManager = DBTClient.getManager(PayManagerCom.class);
    }

    public static synchronized PayManagerTemplate getInstance() {
        if (instance == null) {
            instance = new PayManagerTemplate();
        }
        return instance;
    }

    public void initInStartAct(Context ctx) {
        payManager.initInStartAct(ctx);
    }

    public void init(Activity act) {
        payManager.init(act);
    }

    public void setContext(Activity act) {
        payManager.setContext(act);
    }

    public void initInGameFirstSceneLoadEnd(Activity act) {
        payManager.initInGameFirstSceneLoadEnd(act);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        payManager.onActivityResult(requestCode, resultCode, data);
    }

    public boolean supportExit() {
        return payManager.supportExit();
    }

    public void exit(Activity act) {
        payManager.exit(act);
    }

    public void jumpLeisureSubject() {
        payManager.jumpLeisureSubject();
    }

    public static String getProductInfoStatic(String productId) {
        return getInstance().payManager.getProductInfo(productId);
    }

    public static void loadProductInfoStatic(String productId) {
        getInstance().payManager.loadProductInfo(productId);
    }

    public static void newOrderInfoByGameStatic(String productId, String extInfo, PayManagerCom.NewOrderInfoCallback callback) {
        getInstance().payManager.newOrderInfoByGame(productId, extInfo, callback);
    }

    public static void buySuccessCallBackFormUserStatic(String orderNum) {
        getInstance().payManager.buySuccessCallBackFormUser(orderNum);
    }

    public static void fixOrderResultByPlatStatic(String orderNum, String price, String desc) {
        getInstance().payManager.fixOrderResult(orderNum, price, desc);
    }

    public static void getFailedOrdersByPlatStatic(PayManagerCom.GetFailedOrdersByPlatCallback callback) {
        getInstance().payManager.getFailedOrdersByPlat(callback);
    }

    public static void getFixOrdersByPlatStatic(PayManagerCom.GetFixOrdersByPlatCallback callback) {
        getInstance().payManager.getFixOrdersByPlat(callback);
    }
}
