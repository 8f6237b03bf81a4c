/*
 * Singleton front for the payment order store: each method fetches the PaySqliteHelper for the
 * given Context and forwards the call to it. getAllFailedOrderID merges two failed-order queries
 * into one comma-separated id list.
 */
package com.weltaria.pay;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class PayDBUtil {

    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance to other
     * threads.
     */
    private volatile static PayDBUtil instance;
    private static String TAG = "DBT"+"-PayDBUtil";

    private PayDBUtil() {}

    public static PayDBUtil getInstance() {
        if (instance == null) {
            synchronized (PayDBUtil.class) {
                if (instance == null) {
                    instance = new PayDBUtil();
                }
            }
        }
        return instance;
    }

    public void init(Context mContext) {
        PaySqliteHelper.getInstance(mContext).resetVerifyStatus();//重置订单验证状态
    }

    public void insertOrderSign(Context mContext, PayData payData) {
        PaySqliteHelper.getInstance(mContext).insertOrderSign(payData);//插入订单数据
    }

    public void modifyPayStatus(Context mContext, String orderNum, PaySqliteHelper.PayStatus payStatus, String thirdOrderNum, String money, int count) {
        PaySqliteHelper.getInstance(mContext).modifyPayStatus(orderNum,payStatus,thirdOrderNum,money,count);

    }

    public List<PayData> queryAll(Context mContext, String sql) {
        List<PayData> payDataList = PaySqliteHelper.getInstance(mContext).queryAll(sql);//查询所有数据
        return payDataList;
    }

    public void queryAll(Context mContext, String sql, PaySqliteHelper.PayQueryCallback callback) {
        PaySqliteHelper.getInstance(mContext).queryAll(sql,callback);
    }

    public List<PayData> queryFailureAllOrder(Context mContext) {
        List<PayData> payDataList = PaySqliteHelper.getInstance(mContext).queryFailureAllOrder();//查询所有验证失败的字段
        return payDataList;
    }

    public List<PayData> queryFailureOrder(Context mContext, String orderNum) {
        List<PayData> payDataList = PaySqliteHelper.getInstance(mContext).queryFailureOrder(orderNum);//查询验证失败的字段
        return payDataList;
    }

    public void resetPayStatus(Context mContext, String statusInfo) {
        PaySqliteHelper.getInstance(mContext).resetPayStatus(statusInfo);//支付状态重置
    }

    public void modifyPayStatus(Context mContext, String orderNum, PaySqliteHelper.PayStatus success, String failReason) {
        PaySqliteHelper.getInstance(mContext).modifyPayStatus(orderNum,success,failReason);
    }

    /**
     * Server-restore failures are listed first, then other failures; empty order numbers and the
     * fixed literal are skipped, and ids found in both lists are kept twice. Example: "A", "", "B"
     * gives "A,B"; no rows gives "".
     */
    public String getAllFailedOrderID(Context mContext) {
        String strId = "";
        List<PayData> datas = new ArrayList<>();
        datas.addAll(PaySqliteHelper.getInstance(mContext).queryFailureAllOrderUseToRestoreServer());
        datas.addAll(queryFailureAllOrder(mContext));
        if (datas.size()>0) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < datas.size(); i++) {
                PayData data = datas.get(i);
                if (!TextUtils.isEmpty(data.orderNum) && !"1000000000000000000000000".equals(data.orderNum)) {
                    // The comma is written only once the builder has content, so there is no
                    // leading or trailing separator.
                    builder.append(builder.length() > 0 ? "," : "").append(data.orderNum);
                }
            }
            strId = builder.toString();
        }
        return strId;
    }
}
