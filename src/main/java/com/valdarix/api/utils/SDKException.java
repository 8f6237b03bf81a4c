package com.valdarix.api.utils;

/**
 * An ad server answer that is not a success; the message is the server's.
 */
public class SDKException extends Exception {

    /**
     * The message is the answer's msg, or its status when it has no msg.
     */
    public SDKException(String message) {
        super(message);
    }
}
