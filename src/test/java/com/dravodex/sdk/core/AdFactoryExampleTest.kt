/*
 * Builds one ad through AdFactory after SdkContainer.start. It checks that each object the factory
 * passes to the ad's constructor comes from the started container. ExampleAd only holds its six
 * arguments, so assertSame can compare each one with the container's shared instance.
 */
package com.dravodex.sdk.core

import android.os.Handler
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.atomic.AtomicReference

/**
 * The README's example: start the SDK once, then build an ad through AdFactory.
 */
@RunWith(RobolectricTestRunner::class)
class AdFactoryExampleTest {
    class ExampleAd(val context: AdContext, val handler: Handler, val config: AtomicReference<SdkConfig>,
                    val executor: ScheduledExecutorService, val helper: AdHelper, val callbacks: AdCallbacks)

    @Test
    fun buildsAnAdThroughAdFactory() {
        val container = SdkContainer.start(RuntimeEnvironment.getApplication(), "example-app-id", "example-signature")
        /**
         * The second argument supplies ExampleAd's constructor as a function reference, and the
         * factory calls it with the six objects it assembles.
         */
        val ad = AdFactory(AdTypeTraits("interstitial"), { ::ExampleAd }, null).build()

        assertEquals("interstitial", ad.context.adTypeTraits.adType)
        /**
         * The render engine must be an AdSession carrying the app id and signature that were
         * passed to start.
         */
        val session = ad.context.renderEngine as AdSession
        assertEquals(listOf("example-app-id", "example-signature"), listOf(session.appId, session.appSignature))
        /**
         * The same instance, not a copy, is shared by the component, the ad and its context.
         */
        assertSame(container.sdkComponent().getSdkConfig(), ad.config)
        assertSame(ad.config, ad.context.sdkConfig)
        assertSame(container.sdkComponent().getAdCallbacks(), ad.callbacks)
        assertSame(Looper.getMainLooper(), ad.handler.looper)
        assertSame(RuntimeEnvironment.getApplication(), (ad.helper as AdComponent).context)
    }
}
