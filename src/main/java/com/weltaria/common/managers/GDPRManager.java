package com.weltaria.common.managers;

/**
 * Whether the user is in the EEA (or where that is unknown), for the SDKs that must ask GDPR consent there.
 */
public interface GDPRManager {

    /**
     * True also when the country cannot be found, so consent is asked rather than skipped.
     */
    boolean locationInEeaOrUnknown();
}
