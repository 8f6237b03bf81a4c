package com.weltaria.pay;

/** The failures DBTVerifyNetUtil reports on its own, beside the server's codes. */
public enum ErrorCode {
    /**
     * Negative codes, kept apart from the server's codes such as "0000".
     */
    NET_ERR("-1", "网络错误"),
    SERVER_ERR("-2", "服务器异常");

    public final String code;
    public final String msg;

    ErrorCode(String code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
