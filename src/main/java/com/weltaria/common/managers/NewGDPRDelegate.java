package com.weltaria.common.managers;

/**
 * The answer of the GDPR dialog: code 1 agreed (or no consent needed outside the EEA), 0 refused;
 * requestCode and msg are those the dialog was opened with.
 */
public interface NewGDPRDelegate {
    /**
     * From the launch dialog, requestCode is 0 and msg is "" or "not in EEA".
     */
    void onComplete(int code, int requestCode, String msg);
}
