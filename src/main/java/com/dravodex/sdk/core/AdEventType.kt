package com.dravodex.sdk.core

/**
 * Event types that occur throughout an Ad's lifecycle
 */
internal enum class AdEventType {
    /**
     * Values that carry no documentation here.
     */
    UPDATE,

    SHOW_FOR_LOCATION,

    /**
     * Occurs when the impression was shown FULLY on the user's screen.
     */
    IMPRESSION_SHOWN_FULLY,

    /**
     * Occurs in case of errors during the process of showing the impression.
     */
    IMPRESSION_ERROR,

    SHOW_CANCELED,

    DISCARD_READY_APP_REQUEST;
}
