/*
 * Takes one partner adapter through the mediation controller's whole path in a Robolectric test:
 * set up, prebid, load and show, with a second adapter named for skipping. A listener collects the
 * controller's events. After the run the test reads its state maps (initStatuses, bidTokens and
 * partnerAds) and the stub server's record of the initialization metrics. The route calls run
 * inside whileMainLooperRuns, so anything they post to the main thread runs while they wait.
 */
package com.chartboost.heliumsdk

import android.content.Context
import com.chartboost.heliumsdk.controllers.PartnerController_New
import com.chartboost.heliumsdk.controllers.PartnerController_New.InitializationStatus
import com.chartboost.heliumsdk.controllers.routeGetBidderInformation
import com.chartboost.heliumsdk.controllers.routeLoadWithTimeout
import com.chartboost.heliumsdk.controllers.routeShowTimed
import com.chartboost.heliumsdk.controllers.setUpAdaptersCoroutine
import com.chartboost.heliumsdk.domain.AppConfig
import com.chartboost.heliumsdk.domain.Metrics
import com.chartboost.heliumsdk.domain.PartnerAd
import com.chartboost.heliumsdk.domain.PartnerAdLoadRequest
import com.chartboost.heliumsdk.domain.PartnerAdapter
import com.chartboost.heliumsdk.domain.PartnerConfiguration
import com.chartboost.heliumsdk.domain.PreBidRequest
import com.chartboost.heliumsdk.domain.requests.Endpoints
import com.chartboost.heliumsdk.events.AdShownEvent
import com.chartboost.heliumsdk.events.PartnerLoadedAdEvent
import com.chartboost.heliumsdk.events.PartnerSDKStartedEvent
import com.chartboost.heliumsdk.proxies.BasePartnerProxy
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.jvm.internal.Ref
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubserver.StubServer

/**
 * The README's example: the caller's part of the mediation controller, with an adapter of its own.
 * Run it with `mvn -B test -Dtest=MediationExampleTest`.
 */
@RunWith(RobolectricTestRunner::class)
class MediationExampleTest {

    /** The ad network's part: its SDK needs an app_id, bids with a token and "loads" a named ad. */
    open class ExampleAdapter(override val partnerId: String = "example") : PartnerAdapter {
        override val adapterVersion = "1.0.0.0"
        override val partnerSdkVersion = "1.0.0"

        /**
         * Succeeds only when the credentials map has an app_id key; its value is never read, so a
         * configuration without the key ends as a failure result.
         */
        override suspend fun setUp(context: Context, partnerConfiguration: PartnerConfiguration) =
            if ("app_id" in partnerConfiguration.credentials) Result.success(Unit)
            else Result.failure(IllegalArgumentException("no app_id"))

        /**
         * The token joins the partner id and the Helium placement, e.g. partner example and
         * placement level_end give example-level_end, which the test later expects in bidTokens.
         */
        override suspend fun fetchBidderInformation(context: Context, request: PreBidRequest) =
            mapOf("token" to "$partnerId-${request.heliumPlacement}")

        /**
         * The listener is never used. The ad is a string built from the partner placement, so
         * example_interstitial yields "ad of example_interstitial", as checked in the loaded
         * event.
         */
        override suspend fun load(
            context: Context,
            request: PartnerAdLoadRequest,
            partnerAdListener: BasePartnerProxy.PartnerAdapterAdListener
        ) = Result.success(PartnerAd("ad of ${request.partnerPlacement}", request))

        /**
         * Show and invalidate always succeed and hand back the ad they were given.
         */
        override suspend fun show(context: Context, partnerAd: PartnerAd) = Result.success(partnerAd)

        override suspend fun invalidate(partnerAd: PartnerAd) = Result.success(partnerAd)
    }

    @Test
    fun setUpPrebidLoadShow() {
        val context = RuntimeEnvironment.getApplication()
        HeliumSdk.context = context
        // Reset before use so that the hits polled at the end of the test come from this run.
        StubServer.start()
        StubServer.reset()
        // A one-second timeout lets the initialization metrics be posted well within the five
        // seconds that waitFor allows.
        AppConfig.initializationMetricsPostTimeout = 1

        val controller = PartnerController_New()
        val events = CopyOnWriteArrayList<Any>()
        controller.eventListeners.add { events.add(it) }
        val adapter = ExampleAdapter()
        controller.adapters["example"] = adapter
        // Registered, but named in the skip set passed to setUpAdaptersCoroutine and given no
        // configuration, so it must end as SKIPPED rather than FAILED.
        controller.adapters["skipped"] = ExampleAdapter("skipped")
        val configurations = mapOf("example" to PartnerConfiguration(mapOf("app_id" to "4f7b433509b6025804000002")))
        var prebidDone = false
        val request = PartnerAdLoadRequest("example", "level_end", "example_interstitial", "interstitial")

        whileMainLooperRuns {
            controller.setUpAdaptersCoroutine(setOf("skipped"), Ref.BooleanRef(), configurations, context)
            controller.routeGetBidderInformation(
                object : PartnerController_New.BidderInformationFetchCompleteListener {
                    override fun onBidderInformationFetched() { prebidDone = true }
                }, context, PreBidRequest("level_end"))
            // The load uses partner example and Helium placement level_end, the key under which
            // the loaded ad is read back on the next line.
            controller.routeLoadWithTimeout(request, "auction-1", "line-1", false, context)
            // getValue throws if the load stored nothing under level_end, so a missing ad fails
            // the test here.
            val ad = controller.partnerAds.getValue("level_end")
            controller.routeShowTimed(Metrics("example", Endpoints.URL.Sdk.Event.SHOW), adapter, context, ad, 0, "level_end")
        }

        assertEquals(InitializationStatus.INITIALIZED, controller.initStatuses["example"])
        assertEquals(InitializationStatus.SKIPPED, controller.initStatuses["skipped"])
        assertTrue(prebidDone)
        assertEquals(mapOf("token" to "example-level_end"), controller.bidTokens["example"])
        // One started event is expected for the whole set-up run, even though two adapters are
        // registered.
        assertEquals(1, events.count { it is PartnerSDKStartedEvent })
        assertEquals("ad of example_interstitial", events.filterIsInstance<PartnerLoadedAdEvent>().single().partnerAd?.ad)
        assertEquals(null, events.filterIsInstance<AdShownEvent>().single().error)
        // the initialization metrics reach the mediation server once their time is up
        waitFor {
            // The metrics are posted on another thread, so they are polled. The body must name the
            // skipped partner and report success.
            StubServer.hits().any {
                it.path == "/helium/v1/event/initialization" && "PARTNER_SDK_INIT_SKIPPED" in it.body && "\"success\":true" in it.body
            }
        }
    }
}
