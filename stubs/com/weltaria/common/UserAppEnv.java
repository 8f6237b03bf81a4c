/*
 * Stand-in for the app's native library behind UserAppEnv.jniCall, which can't be had. The native
 * call encodes request data for the app's servers (DBTVerifyNetUtil calls it with "3"); the
 * stand-in encodes what it is given as URL-safe Base64 of its UTF-8 bytes, which the stand-in
 * server's routes read back. It decodes nothing.
 */
package com.weltaria.common;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class UserAppEnv {

    private static final UserAppEnv appEnv = new UserAppEnv();

    public static UserAppEnv getAppEnv() {
        return appEnv;
    }

    public Object jniCall(String type, String data) {
        return Base64.getUrlEncoder().encodeToString(data.getBytes(StandardCharsets.UTF_8));
    }
}
