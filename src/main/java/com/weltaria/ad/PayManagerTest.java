/*
 * Simulates a payment manager: each new order gets a random UUID order number, which is handed
 * back at once, stored in the local payment database with a fixed price, and reported as
 * succeeded. Subscription queries answer with fixed values, and restore is never requested.
 */
package com.weltaria.ad;

import com.weltaria.common.utils.DBTLogger;
import com.weltaria.pay.PayComCallback;
import com.weltaria.pay.PayData;
import com.weltaria.pay.PayManagerCom;
import com.weltaria.pay.PaySqliteHelper;

import java.util.UUID;

public class PayManagerTest extends PayManagerCom{
	private static PayManagerTest instance;
	
	private PayManagerTest(){
		DBTLogger.LogD("DBT-PayManager", "PayManager初始化");
	}

	/**
	 * Lazily creates the single shared instance on first call.
	 */
	public static PayManagerTest getInstance() {
		if (instance == null) {
			instance = new PayManagerTest();
		}
		return instance;
	}

	@Override
	public boolean isNeedRestore() {
		return false;
	}

	@Override
	public void getSubscriptionResult(String skuId, String ticket, SubscriptionResultCallback cb) {
		super.getSubscriptionResult(skuId, ticket, cb);
		// Reports a fixed result right after the base call, without querying any store.
		cb.getSubscriptionResultCallBack(skuId, "123456",0, "");
	}
	

	/** 生成新的订单 */
	@Override
	public void newOrderInfo(String skuId, String extInfo, PayComCallback<String> cb) {
		DBTLogger.LogD("DBT-PayManager", "newOrderInfo，产品skuId :" + skuId +" 附加信息ext:" + extInfo);
		super.newOrderInfo(skuId, extInfo, cb);
		//-------------这里的订单号一定要唯一
		String payOrderNum = UUID.randomUUID().toString();
		cb.result(payOrderNum);
		
		super.buyProduct(skuId, payOrderNum);
		
		PayData payData = new PayData();
		payData.orderNum = payOrderNum;
		payData.pltOrderNum = "";
		payData.productId = skuId;
		payData.productDesc = extInfo;
		// Every order is recorded at the same fixed price, whatever the sku.
		payData.productPrice = 9.9f;
		PaySqliteHelper.getInstance(mContext).insertPayData(payData);
		
		//这里永远通知到回调，一定要注意
		platSucceed(payOrderNum, payOrderNum);
		
		
	}
	
}
