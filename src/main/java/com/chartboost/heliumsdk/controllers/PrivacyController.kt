package com.chartboost.heliumsdk.controllers

/**
 * Privacy settings as the SDK passes them on to the partners.
 */
class PrivacyController {
    /** A privacy flag that the publisher may leave unset; value is how it travels as an Int. */
    enum class PrivacySetting(val value: Int) {
        /**
         * -1 keeps a setting the publisher never gave apart from an explicit False (0).
         */
        Unset(-1),
        False(0),
        True(1)
    }
}
