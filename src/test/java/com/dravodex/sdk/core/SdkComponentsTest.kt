/*
 * Checks the object graph built by SdkContainer.start: the tracker, the session and the
 * application component share one config. It also checks that StorageProvider builds its ad cache
 * once and writes the default cache limits to preferences.
 */
package com.dravodex.sdk.core

import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SdkComponentsTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * JUnit creates a new instance for each test, so each test starts the container again.
     */
    private val container = SdkContainer.start(app, "app-id", "app-signature")

    @Test
    fun trackerConfigAndSessionShareOneGraph() {
        val components = container.sdkComponent()

        assertSame(components.config, components.tracker.config)
        assertSame(components.config, components.session.config)
        assertSame(components.tracker, container.applicationComponent().sessionTracker())
        assertSame(container.applicationComponent().getSdkConfig(), components.config.sdkConfig)
        assertSame(app, components.config.application)
    }

    @Test
    fun adCacheIsBuiltOnceWithTheDefaultConfigStored() {
        val storage = StorageProvider(container.androidComponent())

        // The same instance on both reads shows the cache is built once and then kept.
        assertSame(storage.adCache, storage.adCache)
        val preferences = app.getSharedPreferences(AndroidComponent.PREFERENCES_NAME, Context.MODE_PRIVATE)
        val defaults = SdkConfig.Default()
        // Each stored limit must equal the SdkConfig.Default value. The reads fall back to 0, so a
        // missing key would pass only if the default were itself 0.
        assertEquals(defaults.cacheMaxBytes, preferences.getLong("cache_max_bytes", 0))
        assertEquals(defaults.videoCacheMaxUnits, preferences.getInt("video_cache_max_units", 0))
        assertEquals(defaults.cachedAssetsTtlSeconds, preferences.getLong("cached_assets_ttl_seconds", 0))
    }
}
