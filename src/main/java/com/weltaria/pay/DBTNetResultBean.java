package com.weltaria.pay;

/** A server reply, as Gson reads it: a code ("0000" is success) and its message. */
public class DBTNetResultBean {
    /**
     * Gson fills these fields by name, and there are no setters.
     */
    private String code;
    private String msg;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
