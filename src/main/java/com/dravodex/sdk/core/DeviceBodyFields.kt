/*
 * Holds device, screen and app fields with defaults, so callers can set any subset by name.
 */
package com.dravodex.sdk.core

/**
 * dpi, packageName and versionName may be null. deviceType defaults to "phone" and ortbDeviceType
 * to OrtbDeviceType.DEFAULT.
 */
internal data class DeviceBodyFields(val deviceWidth: Int = 0,
                                     val deviceHeight: Int = 0,
                                     val width: Int = 0,
                                     val height: Int = 0,
                                     val scale: Float = 0f,
                                     val dpi: String? = "",
                                     val ortbDeviceType: Int = OrtbDeviceType.DEFAULT,
                                     val deviceType: String = "phone",
                                     val packageName: String? = null,
                                     val versionName: String? = null,
                                     val isPortrait: Boolean = true)
