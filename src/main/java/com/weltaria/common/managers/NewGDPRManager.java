package com.weltaria.common.managers;

import android.app.Activity;

/**
 * GDPR consent: the dialog at launch (only where the user is in the EEA or unknown, and has not
 * answered yet) and in game (always). Its locationInEeaOrUnknown is the one that GDPRManager asks.
 */
public interface NewGDPRManager extends GDPRManager {
    /**
     * Answers at once, with no dialog, outside the EEA or when an answer is stored.
     */
    void showGDPRInLauncher(Activity act, NewGDPRDelegate delegate);

    /**
     * Always shows the dialog, and the new answer replaces any stored one.
     */
    void showGDPRInApp(Activity act, int requestCode, String msg, NewGDPRDelegate delegate);
}
