/*
 * Tests how the placement configuration controller fills PlacementConfig refresh times. They come
 * from the stub server's placements response, or from the copy stored in shared preferences when
 * the response is not JSON. A second test serves a placement that has no name. It expects no
 * uncaught exception on any thread and no stored copy.
 */
package com.chartboost.heliumsdk.controllers

import android.content.Context
import com.chartboost.heliumsdk.domain.PlacementConfig
import com.chartboost.heliumsdk.infrastructure.NetworkController
import com.chartboost.heliumsdk.waitFor
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class PlacementConfigControllerTest {

    @Test
    fun refreshTimesComeFromTheServerElseFromTheStoredCopy() {
        val context: Context = RuntimeEnvironment.getApplication()
        val preferences = context.getSharedPreferences("HELIUM_PLACEMENTS_IDENTIFIER", Context.MODE_PRIVATE)
        StubServer.start()
        StubServer.reset()
        val controller = PlacementConfigController(context, NetworkController(context))

        // get finishes in the background, so the result is polled. 30 for main_banner is what the
        // stub server serves when no body is set.
        controller.get()
        waitFor { PlacementConfig.getRefreshTime("main_banner") != null }
        assertEquals(30, PlacementConfig.getRefreshTime("main_banner"))
        assertTrue(StubServer.hits().any { it.method == "POST" && it.path == "/helium/v1/placements" })
        // A good response is also saved under the HELIUM_PLACEMENTS_IDENTIFIER key in the
        // preferences file of the same name.
        waitFor { "main_banner" in preferences.getString("HELIUM_PLACEMENTS_IDENTIFIER", "")!! }

        // An HTML body cannot be parsed, so the refresh time of 60 must come from the copy written
        // next. commit makes that write finish before get runs.
        StubServer.serve("/helium/v1/placements", "<html>busy</html>")
        preferences.edit().putString("HELIUM_PLACEMENTS_IDENTIFIER",
            """{"placements":[{"helium_placement":"stored_interstitial","auto_refresh_rate":60}]}""").commit()
        controller.get()
        waitFor { PlacementConfig.getRefreshTime("stored_interstitial") != null }
        assertEquals(60, PlacementConfig.getRefreshTime("stored_interstitial"))
    }

    @Test
    fun aConfigWithAnUnnamedPlacementNeitherCrashesNorIsSaved() {
        val context: Context = RuntimeEnvironment.getApplication()
        val crashes = CopyOnWriteArrayList<Throwable>()
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        // Errors on background threads would otherwise go unseen, so a recording handler takes the
        // default's place until the checks.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes.add(e) }
        StubServer.start()
        StubServer.reset()
        StubServer.serve("/helium/v1/placements",
            """{"placements":[{"helium_placement":"first_banner","auto_refresh_rate":45},{"auto_refresh_rate":60}]}""")

        PlacementConfigController(context, NetworkController(context)).get()
        waitFor { PlacementConfig.getRefreshTime("first_banner") != null }
        // The named entry can appear before the whole response is handled, so the test waits a
        // little longer for any later crash or save.
        Thread.sleep(500)
        Thread.setDefaultUncaughtExceptionHandler(handler)
        assertEquals(listOf<Throwable>(), crashes)
        assertNull(context.getSharedPreferences("HELIUM_PLACEMENTS_IDENTIFIER", Context.MODE_PRIVATE)
            .getString("HELIUM_PLACEMENTS_IDENTIFIER", null))
    }
}
