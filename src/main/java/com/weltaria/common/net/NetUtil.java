package com.weltaria.common.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.weltaria.common.ConstantReader;
import com.weltaria.common.utils.DBTLogger;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络状态: whether the device has a network, and whether a server can really be reached.
 */
public class NetUtil {

    private static final String TAG = "DBT-NetUtil";

    public static boolean isConnectingNet(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // Only says a network is attached, not that a server answers; isPingConnecting checks
        // that.
        return info != null && info.isConnected();
    }

    /** Whether url (null: the app's server, setting ServerUrl) answers within 3 s. Not on the main thread. */
    public static boolean isPingConnecting(String url) {
        if (url == null) {
            // With ServerUrl unset the URL is "", which fails to parse and gives false.
            url = ConstantReader.getAdsContantValueString("ServerUrl", "");
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(3000);
            // HEAD asks for headers only, so no body is downloaded.
            connection.setRequestMethod("HEAD");
            // Any HTTP status counts, 404 or 500 too: the server answered. A reply that is not
            // valid HTTP gives -1.
            return connection.getResponseCode() > 0;
        } catch (IOException | RuntimeException e) {
            DBTLogger.LogD(TAG, "isPingConnecting " + url + ": " + e);
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
