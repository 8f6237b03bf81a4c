/*
 * Keeps registered Activity class names in one process-wide set, so any later instance of a
 * registered class also counts as registered.
 */
package com.weltaria.common.utils;

import android.app.Activity;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The Activities the game registers (VALDARIXConfigure.registerActivity), by class, for the ads
 * shown on resume.
 */
public class RegisterActivityHandler {

    private static final RegisterActivityHandler instance = new RegisterActivityHandler();
    /**
     * A copy-on-write set lets registration and lookups run on different threads without locking;
     * a repeated registration changes nothing.
     */
    private final Set<String> registered = new CopyOnWriteArraySet<>();

    public static RegisterActivityHandler getInstance() {
        return instance;
    }

    public void registerActivity(Activity act) {
        registered.add(act.getClass().getName());
    }

    public boolean isRegisterActivity(Activity act) {
        return registered.contains(act.getClass().getName());
    }
}
