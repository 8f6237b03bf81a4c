package com.weltaria.common.managers;

import crashreport.CrashReporter;

/**
 * Hands caught exceptions on to the crash-report SDK. The app's start registers it:
 * DBTClient.registerManager(BuglyManager.class, "com.weltaria.common.managers.BuglyManagerImp").
 */
public class BuglyManagerImp implements BuglyManager {

    @Override
    public void postCatchedException(Throwable throwable) {
        // Keeps no state; every instance forwards to the same static reporter.
        CrashReporter.postCatchedException(throwable);
    }
}
