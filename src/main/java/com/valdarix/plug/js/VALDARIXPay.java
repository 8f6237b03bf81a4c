/*
 * Passes purchase and failed-order requests to VALDARIXConfigure and reports the answers to
 * VALDARIXPlug as JSON. buyProduct sends every event of an order through onPayResultCallback, told
 * apart by code, and getFailedOrders sends the platform's failed orders. The remaining methods
 * forward straight to VALDARIXConfigure without reporting anything.
 */
package com.valdarix.plug.js;

import android.content.Intent;

import com.valdarix.common.VALDARIXConfigure;
import com.google.gson.Gson;
import com.weltaria.pay.PayManagerCom;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VALDARIXPay {

    private static String TAG = "VALDARIXPay";

    private static VALDARIXPay instance = null;

    private static Object lock = new Object();

    public static VALDARIXPay getInstance() {

        if(instance == null) {
            synchronized(lock.getClass()) {
                if(instance == null) {
                    instance = new VALDARIXPay();
                }
            }
        }
        return instance;
    }
    
    private String getJsonString(HashMap<String, Object> hashMap){
    	Gson gson = new Gson();
    	return gson.toJson(hashMap);
    }

    public void buyProduct(String productId, String role) {
        VALDARIXConfigure.buyProduct(productId, role, new PayManagerCom.NewOrderInfoCallback(){
			@Override
			public void startNewOrderCallback(String orderId) {
				HashMap<String, Object> map = new HashMap<String,Object>();
				map.put("orderId", orderId);
				map.put("code", 0);
				VALDARIXPlug.onPayResultCallback(getJsonString(map));
			}
			
			@Override
			public void platSucceedCallback(String orderId, String productId) {
				HashMap<String, Object> map = new HashMap<String,Object>();
				map.put("orderId", orderId);
				map.put("code", 1);
				VALDARIXPlug.onPayResultCallback(getJsonString(map));
			}
			
			@Override
			public void payFailedCallback(String orderId, String msg) {
				HashMap<String, Object> map = new HashMap<String,Object>();
				map.put("orderId", orderId);
				map.put("code", -1);
				map.put("errorMsg", msg);
				VALDARIXPlug.onPayResultCallback(getJsonString(map));
			}
		});
    }

    public void getFailedOrders() {
        VALDARIXConfigure.getFailedOrders(new PayManagerCom.GetFailedOrdersByPlatCallback() {			
			@Override
			public void getFailedOrdersByPlatCallback (List<Map<String, String>> orders) {
				HashMap<String, Object> map = new HashMap<String,Object>();
				// Two failed orders give code 1 with FailedOrderList as a JSON array of two
				// objects; an empty list gives code 0 and no list key.
				if (orders.size() > 0){
					map.put("code", 1);
					map.put("FailedOrderList", orders);
				}else{
					map.put("code", 0);
				}
				VALDARIXPlug.getFailedOrdersByPlatCallback(getJsonString(map));
			}
		});
    }

    public void notifyProductResult(String tradeNo) {
        // Passes tradeNo through; nothing is reported back to VALDARIXPlug.
        VALDARIXConfigure.notifyProductResult(tradeNo);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards every activity result to VALDARIXConfigure without filtering.
        VALDARIXConfigure.onActivityResult(requestCode, resultCode, data);
    }
    
    public void onDestory(){
    	
    }
}
