package com.dravodex.sdk.core

/**
 * Builds the shared AdCache once, on first access to adCache.
 */
internal class StorageProvider(androidComponent: AndroidComponent) : ComponentSource {
    override val adCache by lazy {
        val sharedPreferences = androidComponent.getSharedPreferences()

        val dataUseTrackerPreferenceAdapter = PreferenceStore(sharedPreferences)
        val cachePreference = CachePreference(dataUseTrackerPreferenceAdapter)
        val videoCache = VideoCachePreference(dataUseTrackerPreferenceAdapter)
        val cachedInterstitialAssetsPreferenceAdapter = CachedAssetsPreference(dataUseTrackerPreferenceAdapter)
        val preferenceHelper = PreferenceHelper()
        // Every preference wrapper and the data-use tracker share one PreferenceStore over the
        // same SharedPreferences.
        val dataUseTrackerAccountingApi = DataUseTracker(dataUseTrackerPreferenceAdapter)

        val adCache = AdCache(cachePreference, videoCache, cachedInterstitialAssetsPreferenceAdapter, preferenceHelper, dataUseTrackerAccountingApi)
        // Default config is applied before the cache is returned, so callers never see an
        // unconfigured cache.
        adCache.applyConfig(SdkConfig.Default())
        adCache
    }
}
