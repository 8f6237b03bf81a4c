package com.chartboost.heliumsdk

import android.content.Context

/**
 * The SDK-wide state the proxies and the metrics reporting read.
 */
object HeliumSdk {
    /** The context of the app that runs the SDK; the app sets it when it starts the SDK. */
    @JvmStatic
    var context: Context? = null
}
