/*
 * Stores the ad cache's limits in the SDK's SharedPreferences. Each wrapper class maps one setting
 * to a fixed key and writes it through PreferenceStore.
 */
package com.dravodex.sdk.core

import android.content.SharedPreferences

/**
 * Writes the cache's values into the SDK's SharedPreferences; the wrappers below each own their
 * keys in it.
 */
internal class PreferenceStore(private val sharedPreferences: SharedPreferences) {
    /**
     * apply writes to disk asynchronously, but reads from the same preferences see the new value
     * at once.
     */
    fun putLong(key: String, value: Long) = sharedPreferences.edit().putLong(key, value).apply()

    fun putInt(key: String, value: Int) = sharedPreferences.edit().putInt(key, value).apply()
}

internal class CachePreference(private val store: PreferenceStore) {
    /**
     * Key "cache_max_bytes"; renaming any of these keys leaves values stored under the old key
     * unread.
     */
    fun setMaxBytes(bytes: Long) = store.putLong("cache_max_bytes", bytes)
}

internal class VideoCachePreference(private val store: PreferenceStore) {
    fun setMaxUnits(units: Int) = store.putInt("video_cache_max_units", units)
}

internal class CachedAssetsPreference(private val store: PreferenceStore) {
    fun setTtlSeconds(seconds: Long) = store.putLong("cached_assets_ttl_seconds", seconds)
}

internal class PreferenceHelper

internal class DataUseTracker(private val store: PreferenceStore)
