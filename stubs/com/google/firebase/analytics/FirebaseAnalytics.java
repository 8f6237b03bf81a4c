/*
 * Stand-in for the Firebase Analytics SDK's FirebaseAnalytics (a Google service, not served by the
 * registries this project reaches): it keeps each event and the user properties it is given, for
 * tests to read.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    /** Each logged event: its name and parameters. */
    public final List<Map.Entry<String, Bundle>> events = new CopyOnWriteArrayList<>();
    /** The user properties set. */
    public final Map<String, String> userProperties = new HashMap<>();

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        events.add(new HashMap.SimpleEntry<>(name, new Bundle(params)));
    }

    /**
     * Firebase removes the property on a null value; this stores null.
     */
    public synchronized void setUserProperty(String name, String value) {
        userProperties.put(name, value);
    }
}
