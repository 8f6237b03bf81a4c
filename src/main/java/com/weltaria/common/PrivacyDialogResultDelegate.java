package com.weltaria.common;

/**
 * Told when the user agrees in the privacy dialog (VALDARIXConfigure.setPrivacyDialogListener).
 */
public interface PrivacyDialogResultDelegate {
    void userAssent();
}
