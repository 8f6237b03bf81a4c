package com.weltaria.pay;

/** The result of a DBTVerifyNetUtil request. */
public interface DBTNetCallback<T extends DBTNetResultBean> {
    void onSuccess(T result);

    /**
     * code is a server code or one of ErrorCode's codes.
     */
    void onFailed(String code, String msg);
}
