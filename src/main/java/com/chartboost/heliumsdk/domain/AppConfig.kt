package com.chartboost.heliumsdk.domain

/**
 * The SDK's timing settings, in seconds; these are the defaults until the app config sets others.
 */
object AppConfig {
    /** How long partner set-up may take before the SDK counts the partners as started. */
    @JvmStatic
    var partnerInitTimeoutSeconds = 5L
    /** When the initialization metrics are posted, counted from the start of set-up. */
    @JvmStatic
    var initializationMetricsPostTimeout = 10L
    /** How long the partners may take to hand their bidder information over. */
    @JvmStatic
    var prebidFetchTimeoutSeconds = 5L
    /** How long a partner may take to load a banner, and a fullscreen ad. */
    @JvmStatic
    var bannerLoadTimeoutSeconds = 15L
    /**
     * Used for every format but BANNER; getLoadTimeoutMs turns 30 into 30000.
     */
    @JvmStatic
    var fullscreenLoadTimeoutSeconds = 30L
}
