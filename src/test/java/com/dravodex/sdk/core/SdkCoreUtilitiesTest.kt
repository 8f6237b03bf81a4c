/*
 * Covers small pieces of the SDK core: the user agent, the shared TLS socket factory, the media
 * player wrapper, the path from an ad context's event handler to its renderer, and the lookup of
 * state names.
 */
package com.dravodex.sdk.core

import android.webkit.WebSettings
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.io.RandomAccessFile
import javax.net.ssl.SSLSocket

@RunWith(RobolectricTestRunner::class)
class SdkCoreUtilitiesTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun userAgentTakesTheWebViewDefaultOverHttpAgent() {
        // setProperty returns the previous value. The finally block restores it, or clears the
        // property when there was none.
        val property = System.setProperty("http.agent", "agent-from-property")
        try {
            UserAgentHolder.updateUserAgent(app)
        } finally {
            if (property == null) System.clearProperty("http.agent") else System.setProperty("http.agent", property)
        }

        // Even with http.agent set, the stored agent must be the WebView default.
        assertEquals(WebSettings.getDefaultUserAgent(app), UserAgentHolder.getUserAgent())
    }

    @Test
    fun socketFactoryIsSharedAndEnablesOnlyTls12() {
        val factory = TlsSocketUtil.getSocketFactory()

        assertSame(factory, TlsSocketUtil.getSocketFactory())
        (factory.createSocket() as SSLSocket).use { assertArrayEquals(arrayOf("TLSv1.2"), it.enabledProtocols) }
    }

    @Test
    fun mediaPlayerWrapperDrivesTheController() {
        val controller = MediaPlayerController()
        val wrapper = MediaPlayerWrapper(controller)
        val video = RandomAccessFile(File.createTempFile("video", ".mp4").apply { deleteOnExit() }, "r")

        // The assertions check only the source, looping, playing and released flags, not the 2.
        wrapper.setDataSource(video, 2)
        wrapper.setLooping(true)
        wrapper.start()
        assertTrue(controller.playing && controller.loops && controller.source === video)
        wrapper.release()
        assertTrue(controller.released && !controller.playing)
    }

    @Test
    fun eventsReachTheRendererThatSharesTheContextsImpressionTracker() {
        SdkContainer.start(app, "app-id", "app-signature")
        // The constructor lambda returns the AdContext itself, so build yields the context rather
        // than an ad.
        val context = AdFactory(AdTypeTraits("rewarded"), { { adContext, _, _, _, _, _ -> adContext } }, null).build()
        val request = AdRequest()
        val error = AdError()

        context.adEventHandler.dispatch(request, "level-end", null, error)
        // The event handler is expected to be an AdRenderer that records each dispatch as a list
        // of its four arguments.
        val renderer = context.adEventHandler as AdRenderer
        assertEquals(listOf(listOf(request, "level-end", null, error)), renderer.dispatched)
        assertSame(context.impressionTracker, renderer.impressionTracker)
    }

    @Test
    fun stateNamesComeFromTheirCodes() {
        assertEquals("REQUESTING_TO_SHOW", AdState.nameOf(3))
        // An unknown code gives a readable name instead of an exception.
        assertEquals("Unknown state: 42", AdState.nameOf(42))
    }
}
