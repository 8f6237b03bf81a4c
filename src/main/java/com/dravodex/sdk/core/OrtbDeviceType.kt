package com.dravodex.sdk.core

/**
 * OpenRTB device type codes.
 */
internal object OrtbDeviceType {
    /**
     * 1 = Mobile/Tablet, the general code used until the device is known.
     */
    const val DEFAULT = 1
}
