package com.weltaria.pay;

/** 支付结果回调: the pay manager hands one value back, such as a new order number. */
public interface PayComCallback<T> {
    /**
     * In newOrderInfoByGame, t is the order number that keys the stored order.
     */
    void result(T t);
}
