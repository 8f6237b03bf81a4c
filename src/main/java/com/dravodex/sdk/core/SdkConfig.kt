package com.dravodex.sdk.core

/**
 * The limits of the ad cache; Default() holds the ones the SDK starts with.
 */
open class SdkConfig(val cacheMaxBytes: Long, val videoCacheMaxUnits: Int, val cachedAssetsTtlSeconds: Long) {
    /**
     * 50 × 1024 × 1024 = 52,428,800 bytes; 7 days = 604,800 seconds.
     */
    class Default : SdkConfig(50L * 1024 * 1024, 10, 7L * 24 * 60 * 60)
}
