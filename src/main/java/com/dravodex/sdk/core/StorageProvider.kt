/*
 * Builds the ad cache on first access. One PreferenceStore over the app's shared preferences backs
 * every preference adapter and the data use tracker.
 */
package com.dravodex.sdk.core

internal class StorageProvider(androidComponent: AndroidComponent) : ComponentSource {
    /**
     * Kotlin's lazy is synchronized by default, so concurrent first accesses build only one cache.
     */
    override val adCache by lazy {
        val sharedPreferences = androidComponent.getSharedPreferences()

        val preferenceStore = PreferenceStore(sharedPreferences)
        val cachePreference = CachePreference(preferenceStore)
        val videoCache = VideoCachePreference(preferenceStore)
        val cachedInterstitialAssetsPreferenceAdapter = CachedAssetsPreference(preferenceStore)
        val preferenceHelper = PreferenceHelper()
        val dataUseTrackerAccountingApi = DataUseTracker(preferenceStore)

        val adCache = AdCache(cachePreference, videoCache, cachedInterstitialAssetsPreferenceAdapter, preferenceHelper, dataUseTrackerAccountingApi)
        // Default SdkConfig settings are applied before the cache is returned.
        adCache.applyConfig(SdkConfig.Default())
        adCache
    }
}
