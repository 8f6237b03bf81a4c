/*
 * Stand-in for the AppsFlyer SDK's AppsFlyerLib (com.appsflyer:af-android-sdk, an attribution service that
 * is not served as a jar and can't be reached from here). It keeps what the app gives it (the key, the
 * customer id, the collection switches, each event) for tests to read, holds the start while the app waits
 * for a customer id, and answers the conversion listener from the install referrer it was given
 * (setInstallReferrer, "media_source=...&campaign=..."): none makes the install Organic.
 */
package com.appsflyer;

import android.content.Context;

import com.appsflyer.attribution.AppsFlyerRequestListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppsFlyerLib {

    private static final AppsFlyerLib instance = new AppsFlyerLib();

    /** What each setter was given, by the setter's name without "set" (devKey for init's key). */
    public final Map<String, Object> given = new ConcurrentHashMap<>();
    /** Each logged event: its name and values. */
    public final List<Map.Entry<String, Map<String, Object>>> events = new CopyOnWriteArrayList<>();
    private AppsFlyerConversionListener conversionListener;
    private String installReferrer;
    private boolean waitForCustomerUserId;
    private AppsFlyerRequestListener heldStart;
    private boolean launched;
    private String appsFlyerUID;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        given.put("devKey", devKey == null ? "" : devKey);
        conversionListener = listener;
        return this;
    }

    public void setCollectIMEI(boolean collect) {
        given.put("CollectIMEI", collect);
    }

    public void setCollectAndroidID(boolean collect) {
        given.put("CollectAndroidID", collect);
    }

    public void setCollectOaid(boolean collect) {
        given.put("CollectOaid", collect);
    }

    public void setImeiData(String imei) {
        given.put("ImeiData", imei == null ? "" : imei);
    }

    public void setAndroidIdData(String androidId) {
        given.put("AndroidIdData", androidId == null ? "" : androidId);
    }

    public void setLogLevel(AFLogger.LogLevel level) {
        given.put("LogLevel", level);
    }

    public void setDebugLog(boolean debug) {
        given.put("DebugLog", debug);
    }

    public void waitForCustomerUserId(boolean wait) {
        waitForCustomerUserId = wait;
    }

    public void setCustomerUserId(String id) {
        given.put("CustomerUserId", id == null ? "" : id);
    }

    /** Held while the app waits for a customer id; setCustomerIdAndLogSession lets it go on. */
    public void start(Context context, String devKey, AppsFlyerRequestListener listener) {
        if (waitForCustomerUserId) {
            heldStart = listener;
        } else {
            launch(listener);
        }
    }

    public void setCustomerIdAndLogSession(String id, Context context) {
        setCustomerUserId(id);
        waitForCustomerUserId = false;
        if (heldStart != null) {
            AppsFlyerRequestListener listener = heldStart;
            heldStart = null;
            launch(listener);
        }
    }

    /** One id per install: the time of the first ask and a random part. */
    public synchronized String getAppsFlyerUID(Context context) {
        if (appsFlyerUID == null) {
            appsFlyerUID = System.currentTimeMillis() + "-" + Math.abs(UUID.randomUUID().getMostSignificantBits());
        }
        return appsFlyerUID;
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues, AppsFlyerRequestListener listener) {
        events.add(new HashMap.SimpleEntry<>(eventName, eventValues == null ? new HashMap<>() : new HashMap<>(eventValues)));
        if (listener != null) {
            // Answered at once on the caller's thread; AppsFlyer answers only after its server
            // replies.
            listener.onSuccess();
        }
    }

    /** The store's install referrer for this install, as a query string; null for an organic install. */
    public void setInstallReferrer(String referrer) {
        installReferrer = referrer;
    }

    private void launch(AppsFlyerRequestListener listener) {
        boolean firstLaunch = !launched;
        launched = true;
        if (listener != null) {
            listener.onSuccess();
        }
        if (conversionListener == null) {
            return;
        }
        Map<String, Object> conversion = new HashMap<>();
        if (installReferrer == null || installReferrer.isEmpty()) {
            conversion.put("af_status", "Organic");
        } else {
            conversion.put("af_status", "Non-organic");
            for (String pair : installReferrer.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    conversion.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        conversion.put("is_first_launch", String.valueOf(firstLaunch));
        conversionListener.onConversionDataSuccess(conversion);
    }
}
