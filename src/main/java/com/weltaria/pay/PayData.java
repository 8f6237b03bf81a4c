package com.weltaria.pay;

/** 订单数据: one order of the order store (PaySqliteHelper). */
public class PayData {
    /** The app's order number. */
    public String orderNum;
    /** The pay platform's order number. */
    public String pltOrderNum;
    public String productId;
    public String productDesc;
    /**
     * Stored as REAL, and 0 when the platform gives no product info.
     */
    public float productPrice;
}
