package com.dravodex.sdk.core

/**
 * The ad cache's settings, kept in the SDK's preferences through the preference wrappers.
 */
class AdCache internal constructor(
    private val cachePreference: CachePreference,
    private val videoCachePreference: VideoCachePreference,
    private val cachedAssetsPreference: CachedAssetsPreference,
    private val preferenceHelper: PreferenceHelper,
    private val dataUseTracker: DataUseTracker
) {
    /**
     * Stores the config's limits, so they hold for every later use of the cache.
     */
    fun applyConfig(config: SdkConfig) {
        // Three separate edits, so the limits are not stored as one unit, and a reader in between
        // can see a mix.
        cachePreference.setMaxBytes(config.cacheMaxBytes)
        videoCachePreference.setMaxUnits(config.videoCacheMaxUnits)
        cachedAssetsPreference.setTtlSeconds(config.cachedAssetsTtlSeconds)
    }
}
