/*
 * Robolectric tests of the mediation controller's timeouts, failure paths and exception handlers.
 * Each test gets a fresh controller whose events are collected by a listener added in setUp, and
 * it reads the metrics that controller posts from the stub server. The adapters are ExampleAdapter
 * subclasses that delay or throw, which pushes the controller into its timeout and error branches.
 * Assertions cover both the controller's state maps and the event list. Metrics sent on other
 * threads are waited for with waitFor.
 */
package com.chartboost.heliumsdk.controllers

import android.content.Context
import com.chartboost.heliumsdk.HeliumSdk
import com.chartboost.heliumsdk.MediationExampleTest.ExampleAdapter
import com.chartboost.heliumsdk.domain.AdIdentifier
import com.chartboost.heliumsdk.domain.AppConfig
import com.chartboost.heliumsdk.domain.Metrics
import com.chartboost.heliumsdk.domain.PartnerAd
import com.chartboost.heliumsdk.domain.PartnerAdLoadRequest
import com.chartboost.heliumsdk.domain.PartnerConfiguration
import com.chartboost.heliumsdk.domain.PreBidRequest
import com.chartboost.heliumsdk.domain.requests.Endpoints
import com.chartboost.heliumsdk.events.AdShownEvent
import com.chartboost.heliumsdk.events.PartnerLoadedAdEvent
import com.chartboost.heliumsdk.events.PartnerSDKStartedEvent
import com.chartboost.heliumsdk.proxies.BasePartnerProxy
import com.chartboost.heliumsdk.waitFor
import com.chartboost.heliumsdk.whileMainLooperRuns
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class PartnerControllerTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val controller = PartnerController_New()
    private val events = CopyOnWriteArrayList<Any>()

    @Before
    fun setUp() {
        HeliumSdk.context = context
        StubServer.start()
        StubServer.reset()
        controller.eventListeners.add { events.add(it) }
    }

    @Test
    fun setUpReportsStartedOnceWhenItsTimeIsOut() {
        // With a one-second limit, the slow adapter's 1.5-second setUp outlives the timeout.
        AppConfig.partnerInitTimeoutSeconds = 1
        var startedEventsWhenSetUpEnded = -1
        controller.adapters["slow"] = object : ExampleAdapter("slow") {
            override suspend fun setUp(context: Context, partnerConfiguration: PartnerConfiguration): Result<Unit> {
                delay(1500)
                // Counted after the delay, so a value of 1 shows that the started event was sent
                // when the timeout passed, before setUp returned.
                startedEventsWhenSetUpEnded = events.count { it is PartnerSDKStartedEvent }
                return Result.success(Unit)
            }
        }
        // It has no entry in the configuration map, so its setUp finds no app_id and it must end
        // FAILED.
        controller.adapters["unconfigured"] = ExampleAdapter("unconfigured")
        runBlocking {
            controller.setUpAdaptersCoroutine(emptySet(), Ref.BooleanRef(), mapOf("slow" to PartnerConfiguration(mapOf())), context)
        }
        assertEquals(1, startedEventsWhenSetUpEnded)
        assertEquals(1, events.count { it is PartnerSDKStartedEvent })
        // INITIALIZED even though setUp finished after the timeout, so a late success still
        // updates the status.
        assertEquals(PartnerController_New.InitializationStatus.INITIALIZED, controller.initStatuses["slow"])
        assertEquals(PartnerController_New.InitializationStatus.FAILED, controller.initStatuses["unconfigured"])
    }

    @Test
    fun prebidHandsOnWhatCameBeforeItsTimeout() {
        // A one-second prebid limit against the slow partner's ten-second delay: the listener must
        // fire with only the fast partner's token in place.
        AppConfig.prebidFetchTimeoutSeconds = 1
        controller.adapters["fast"] = ExampleAdapter("fast")
        controller.adapters["slow"] = object : ExampleAdapter("slow") {
            override suspend fun fetchBidderInformation(context: Context, request: PreBidRequest): Map<String, String> {
                delay(10_000)
                return super.fetchBidderInformation(context, request)
            }
        }
        var fetched = false
        val listener = object : PartnerController_New.BidderInformationFetchCompleteListener {
            override fun onBidderInformationFetched() { fetched = true }
        }
        runBlocking { controller.routeGetBidderInformation(listener, context, PreBidRequest("level_end")) }
        assertTrue(fetched)
        assertEquals(mapOf("token" to "fast-level_end"), controller.bidTokens["fast"])
        // The late partner must still be reported to the prebid event endpoint under its
        // partnerId.
        waitFor { StubServer.hits().any { it.path == "/helium/v1/event/prebid" && "\"partnerId\":\"slow\"" in it.body } }
    }

    @Test
    fun loadShowAndInvalidateHandTheirResultsToTheController() {
        val failing = object : ExampleAdapter("failing") {
            override suspend fun load(
                context: Context,
                request: PartnerAdLoadRequest,
                partnerAdListener: BasePartnerProxy.PartnerAdapterAdListener
            ): Result<PartnerAd> = throw IllegalStateException("no fill")

            override suspend fun show(context: Context, partnerAd: PartnerAd): Result<PartnerAd> =
                throw IllegalStateException("not ready")
        }
        val example = ExampleAdapter()
        controller.adapters["failing"] = failing
        controller.adapters["example"] = example
        whileMainLooperRuns {
            // Three loads on one placement: an adapter that throws, an id with no registered
            // adapter, and a working adapter. The events must follow that order with the messages
            // no fill, Adapter not found and none.
            for (partner in listOf("failing", "absent", "example")) {
                controller.routeLoadWithTimeout(PartnerAdLoadRequest(partner, "main_banner", "p", "banner"), "a1", "l1", true, context)
            }
            // getValue throws unless some load stored an ad under main_banner.
            val ad = controller.partnerAds.getValue("main_banner")
            // Shown through the failing adapter, whose show throws, so the single AdShownEvent
            // must carry the message not ready.
            controller.routeShowTimed(Metrics("failing", Endpoints.URL.Sdk.Event.SHOW), failing, context, ad, 2, "main_banner")
            // Invalidation must remove the ad, which leaves partnerAds empty as asserted below.
            controller.routeInvalidate(example, ad)
        }
        val loads = events.filterIsInstance<PartnerLoadedAdEvent>()
        assertEquals(listOf("no fill", "Adapter not found", null), loads.map { it.error?.message })
        assertEquals(AdIdentifier(2, "main_banner"), loads.last().adIdentifier)
        assertEquals("not ready", events.filterIsInstance<AdShownEvent>().single().error?.message)
        assertTrue(controller.partnerAds.isEmpty())
    }

    @Test
    fun exceptionHandlersTurnACrashIntoAFailedEventOrALog() {
        val request = PartnerAdLoadRequest("example", "level_end", "p", "interstitial")
        val ad = PartnerAd("ad", request)
        // One handler for each route (load, show, prebid and invalidation). Each is installed on a
        // coroutine that throws at once.
        val handlers = listOf(
            LoadExceptionHandler(CoroutineExceptionHandler, controller, request, "a1"),
            RouteShowExceptionHandler(ad, "a1", controller, "level_end"),
            BidderInformationExceptionHandler(CoroutineExceptionHandler),
            InvalidationExceptionHandler(CoroutineExceptionHandler, ad)
        )
        val adKept = handlers.map { handler ->
            controller.partnerAds["level_end"] = ad
            runBlocking { CoroutineScope(Dispatchers.Default).launch(handler) { throw IllegalStateException("partner crashed") }.join() }
            "level_end" in controller.partnerAds
        }
        // The load and show handlers drop the ad; the prebid and invalidation handlers leave it.
        assertEquals(listOf(false, false, true, true), adKept)
        val failedEvents = listOf("load", "show", "prebid").map { "/helium/v1/event/$it" }
        // The load, show and prebid handlers must each post a failed event carrying the crash
        // message. The invalidation handler only logs under the Helium tag.
        waitFor { failedEvents.all { path -> StubServer.hits().any { it.path == path && "partner crashed" in it.body } } }
        assertTrue(ShadowLog.getLogsForTag("Helium").any { "Invalidation failed" in it.msg })
    }

    @Test
    fun versionsAreTheAdapters() {
        val adapter = ExampleAdapter()
        // Both versions are read directly from the adapter's adapterVersion and partnerSdkVersion.
        assertEquals("1.0.0.0", AdapterVersionGetter.get(adapter))
        assertEquals("1.0.0", PartnerSdkVersionGetter.get(adapter))
    }
}
