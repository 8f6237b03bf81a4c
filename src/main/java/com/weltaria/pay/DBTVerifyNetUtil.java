/*
 * Sends encoded form POSTs through the app-wide Volley queue and maps the encrypted replies onto
 * typed result beans. A post call turns the request object into JSON and flattens it to a
 * key=value&key=value string. That string goes through a native call to build an ENCODE_DATA
 * parameter, and a version key/value pair is added beside it. The reply is AES-decrypted and
 * parsed with Gson into the given type. It is then routed to onSuccess or onFailed by its code,
 * while network errors and empty replies reach onFailed with fixed error codes.
 */
package com.weltaria.pay;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.weltaria.common.UserAppEnv;
import com.weltaria.common.UserAppHelper;
import com.weltaria.common.utils.AESCrypt;
import com.weltaria.common.utils.DBTLogger;
import com.weltaria.common.utils.TypeUtil;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DBTVerifyNetUtil {
    /**
     * Used only to decrypt responses; outgoing data is encoded by the native call instead.
     */
    private static final String PASSWORD = "YOUR_AES_KEY_HERE";
    private static final int TIME_OUT = 10000;
    private static final String SUCCESS_CODE = "0000";
    private static final String SKIP_VERIFY_CODE = "7001";

    private static void addToRequstQueue(HeaderRequest request) {
        DBTVerifyNetUtil.getQueue().add(request);
    }

    /**
     * Every Volley failure, whether a timeout, no connection or an HTTP error status, is reported
     * as NET_ERR; the error message itself only goes to the log.
     */
    private static <T extends DBTNetResultBean> Response.ErrorListener createErrorListener(final DBTNetCallback<T> callback) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(callback != null) {
                    callback.onFailed(ErrorCode.NET_ERR.code, ErrorCode.NET_ERR.msg);
                }
                if(error != null){
                    DBTVerifyNetUtil.log("请求错误："+error.getMessage());
                }
            }
        };
    }

    private static <T extends DBTNetResultBean> HeaderRequest createHeader(Object request, String baseUrl, String path, int method, Type type, DBTNetCallback<T> callback) {
        return new HeaderRequest(method, DBTVerifyNetUtil.getFullUrl(baseUrl,path),DBTVerifyNetUtil.getParams(request), DBTVerifyNetUtil.createSuccessListener(type,callback), DBTVerifyNetUtil.createErrorListener(callback));
    }

    private static <T extends DBTNetResultBean> Response.Listener<String> createSuccessListener(final Type type, final DBTNetCallback<T> callback) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                DBTVerifyNetUtil.log("response:"+response);
                String decrypted = AESCrypt.decrypt(response, PASSWORD, "0000000000000000");
                DBTVerifyNetUtil.log("出参json:"+decrypted);
                if(callback != null) {
                    // An empty decrypted string skips parsing and reports SERVER_ERR.
                    if(!TextUtils.isEmpty(decrypted)) {
                        T bean = new Gson().fromJson(decrypted, type);
                        // Only code "0000" counts as success; a null bean gives SERVER_ERR, and
                        // any other code is forwarded with the bean's own msg.
                        if(bean != null && SUCCESS_CODE.equals(bean.getCode())) {
                            callback.onSuccess(bean);
                        }else{
                            if(bean!=null){
                                callback.onFailed(bean.getCode(), bean.getMsg());
                            }else{
                                callback.onFailed(ErrorCode.SERVER_ERR.code, ErrorCode.SERVER_ERR.msg);
                            }
                        }
                    }else{
                        //后台返回服务器异常，jason数据转换异常，不可预计错误
                        callback.onFailed(ErrorCode.SERVER_ERR.code, ErrorCode.SERVER_ERR.msg);
                    }
                }
            }
        };
    }

    /**
     * Uses the default extra pair apiVer=2.3; method 1 is Volley's Request.Method.POST. The &
     * check in getParams can throw IllegalArgumentException here, before anything is queued.
     */
    public static <T extends DBTNetResultBean> void post(Object request, String baseUrl, String path, Type type, DBTNetCallback<T> callback) {
        DBTVerifyNetUtil.addToRequstQueue(DBTVerifyNetUtil.createHeader(request, baseUrl, path, 1, type, callback));
    }

    /**
     * StringRequest whose form body comes from a prepared map; its retry policy uses a 10-second
     * timeout and zero retries, so a timed-out POST is not sent twice.
     */
    public static class HeaderRequest extends StringRequest {

        private HashMap<String, String> paramsMap;

        public HeaderRequest(int method, String url, final HashMap<String, String> params, Response.Listener<String> listener, Response.ErrorListener listener2) {
            super(method, url, listener, listener2);
            paramsMap = params;
            setRetryPolicy(new DefaultRetryPolicy(TIME_OUT, 0, 1.0f)); //禁用请求自动重试
        }

        @Override
        protected Map<String, String> getParams() throws AuthFailureError {
            // A null map falls back to Volley's default, which sends no form parameters.
            if(paramsMap != null) {
                return paramsMap;
            }
            return super.getParams();
        }
    }

    private static String getFullUrl(String baseUrl, String path) {
        // Plain concatenation, so the slash must come from one side, e.g. "base/" + "verify" gives
        // "base/verify".
        return baseUrl + path;
    }

    /**
     * Despite the name, the returned map becomes the POST form parameters: headerKey mapped to
     * headerValue, plus ENCODE_DATA holding the string form of the native call's result on the
     * flattened data.
     */
    private static HashMap<String, String> getHttpHeardToJson(String data, String headerValue, String headerKey) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put(headerKey, headerValue);
        headers.put("ENCODE_DATA", TypeUtil.ObjectToString(UserAppEnv.getAppEnv().jniCall("3", data)));
        DBTVerifyNetUtil.log("加密后："+headers.toString());
        return headers;
    }

    private static HashMap<String, String> getParams(Object request) {
        return DBTVerifyNetUtil.getParams(true, request,"2.3", "apiVer");
    }

    /**
     * Round-trips the request through JSON so any object becomes a Map, using the custom adapter
     * for Map and List values. A & anywhere in the JSON is rejected because it would split a pair.
     * Each entry is then appended as key=value& in the map's iteration order, and the trailing &
     * is dropped. Example: fields a="x" and b="y" give "a=x&b=y&" and then "a=x&b=y". Both callers
     * pass true; with false, the raw JSON would go to the native call.
     */
    private static HashMap<String, String> getParams(boolean toQueryString, Object request, String headerValue, String headerKey) {
        String params = new Gson().toJson(request);
        DBTVerifyNetUtil.log("getParams---str:"+params);
        CustomizedObjectTypeAdapter bundle = new CustomizedObjectTypeAdapter();
        Gson gson = new GsonBuilder().registerTypeAdapter(Map.class, bundle).registerTypeAdapter(List.class, bundle).create();
        if(toQueryString) {
            if(params.contains("&")) {
                throw new IllegalArgumentException("请求测试不能包含&字符");
            }

            StringBuffer buffer = new StringBuffer();
            Map map = gson.fromJson(params, Map.class);
            Iterator iterator = map.keySet().iterator();

            while(iterator.hasNext()) {
                Object key = iterator.next();
                buffer.append(key);
                buffer.append("=");
                buffer.append(map.get(key));
                buffer.append("&");
            }
            params = buffer.toString();
            if(!params.isEmpty() && params.endsWith("&")) {
                params = params.substring(0, params.length() - 1);
            }
        }
        DBTVerifyNetUtil.log("入参json："+params);
        return DBTVerifyNetUtil.getHttpHeardToJson(params, headerValue, headerKey);
    }

    private static RequestQueue getQueue() {
        return VolleySingleton.getInstance(UserAppHelper.curApp()).getRequestQueue();
    }

    private static void log(String str){
        DBTLogger.LogD("DBT-Net",str);
    }

    /**
     * Same as the other post, but with a caller-chosen key/value pair instead of apiVer=2.3.
     */
    public static <T extends DBTNetResultBean> void post(Object request, String baseUrl, String path, Type type, String headerValue, String headerKey, DBTNetCallback<T> callback) {
        DBTVerifyNetUtil.addToRequstQueue(DBTVerifyNetUtil.createHeader(request, baseUrl, path, 1, type, headerValue, headerKey, callback));
    }

    private static <T extends DBTNetResultBean> HeaderRequest createHeader(Object request, String baseUrl, String path, int method, Type type, String headerValue, String headerKey, DBTNetCallback<T> callback) {
        return new HeaderRequest(method, DBTVerifyNetUtil.getFullUrl(baseUrl,path),DBTVerifyNetUtil.getParams(true, request, headerValue,headerKey), DBTVerifyNetUtil.createSuccessListener(type,callback), DBTVerifyNetUtil.createErrorListener(callback));
    }
}
