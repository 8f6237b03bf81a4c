package com.chartboost.heliumsdk.ad

/**
 * An error handed to the SDK's listeners: a readable message and a numeric code.
 */
class HeliumAdError(val message: String, val code: Int) {
    /**
     * A code of 7 with message "timeout" reads "HeliumAdError(7: timeout)".
     */
    override fun toString() = "HeliumAdError($code: $message)"
}
