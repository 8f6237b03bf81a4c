package com.chartboost.heliumsdk.controllers

import android.content.Context
import com.chartboost.heliumsdk.ad.HeliumAdError
import com.chartboost.heliumsdk.domain.AdIdentifier
import com.chartboost.heliumsdk.domain.AppConfig
import com.chartboost.heliumsdk.domain.HeliumErrorCode
import com.chartboost.heliumsdk.domain.Metrics
import com.chartboost.heliumsdk.domain.PartnerAd
import com.chartboost.heliumsdk.domain.PartnerAdapter
import com.chartboost.heliumsdk.domain.PartnerConfiguration
import com.chartboost.heliumsdk.events.AdShownEvent
import com.chartboost.heliumsdk.events.PartnerAdEvent
import com.chartboost.heliumsdk.events.PartnerLoadedAdEvent
import com.chartboost.heliumsdk.proxies.BasePartnerProxy
import com.chartboost.heliumsdk.utils.LogController
import java.util.TimerTask
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The mediation controller: it holds the partners' adapters and what they hand back (set-up statuses,
 * bidder tokens, loaded ads, load metrics) and posts its events to the listeners registered in
 * eventListeners. The route functions beside this file (setUpAdaptersCoroutine,
 * routeGetBidderInformation, routeLoadWithTimeout, routeShowTimed, routeInvalidate) extend it.
 */
class PartnerController_New {

    /**
     * A partner's set-up state; initAdapter sets INITIALIZING before set-up, and setUp replaces it
     * with INITIALIZED or FAILED.
     */
    enum class InitializationStatus {
        INITIALIZING,
        INITIALIZED,
        FAILED,
        SKIPPED
    }

    interface BidderInformationFetchCompleteListener {
        fun onBidderInformationFetched()
    }

    /** The adapters by partner ID; the caller registers one for each partner it mediates. */
    val adapters: MutableMap<String, PartnerAdapter> = ConcurrentHashMap()
    val initStatuses: MutableMap<String, InitializationStatus> = ConcurrentHashMap()
    /** The bidder information of each partner from the last prebid. */
    val bidTokens: MutableMap<String, Map<String, String>> = ConcurrentHashMap()
    /** The loaded ad of each Helium placement. */
    val partnerAds: MutableMap<String, PartnerAd> = ConcurrentHashMap()
    val loadMetricsDataSets: MutableMap<String, MutableSet<Metrics>> = ConcurrentHashMap()
    /** Hear each event the controller posts, on the thread that posts it. */
    val eventListeners: MutableList<(Any) -> Unit> = CopyOnWriteArrayList()

    /**
     * Read from AppConfig on every get, so a changed setting applies at once: 5 seconds gives
     * 5000.
     */
    val prebidFetchTimeoutMs: Long
        get() = AppConfig.prebidFetchTimeoutSeconds * 1000

    /**
     * Listeners run in turn on the posting thread; one that throws stops the rest and the
     * exception reaches the caller. A listener added during a post is first called on the next
     * post.
     */
    fun postToEventBus(event: Any) {
        eventListeners.forEach { it(event) }
    }

    /**
     * The set is read when the timer fires, so metrics added after scheduling are still posted.
     */
    fun initializationMetricsPostTask(metrics: MutableSet<Metrics>): TimerTask = object : TimerTask() {
        override fun run() {
            LogController.postMetricsData(metrics)
        }
    }

    internal suspend fun initAdapter(
        partnerId: String,
        partnerConfigurationMap: Map<String, PartnerConfiguration>,
        metrics: Metrics,
        context: Context
    ) {
        // Set before set-up starts, so a status read during set-up sees the partner as in
        // progress.
        initStatuses[partnerId] = InitializationStatus.INITIALIZING
        setUpAdapterTimed(partnerId, partnerConfigurationMap, metrics, context)
    }

    /** Sets up one partner's SDK, and records the outcome in its status and metrics. */
    suspend fun setUp(context: Context, adapter: PartnerAdapter, partnerConfiguration: PartnerConfiguration, metrics: Metrics) {
        // A thrown exception becomes a failed Result, so the metrics and the status are written in
        // either case.
        val result = try {
            adapter.setUp(context, partnerConfiguration)
        } catch (e: Exception) {
            Result.failure(e)
        }
        metrics.end = System.currentTimeMillis()
        metrics.success = result.isSuccess
        result.exceptionOrNull()?.let {
            metrics.heliumErrorCode = HeliumErrorCode.PARTNER_SDK_NOT_INITIALIZED
            metrics.errorMessage = it.message
        }
        // Keyed by the adapter's own partnerId.
        initStatuses[adapter.partnerId] =
            if (result.isSuccess) InitializationStatus.INITIALIZED else InitializationStatus.FAILED
    }

    /**
     * Any format other than BANNER takes the fullscreen timeout: the default 30 seconds gives
     * 30000.
     */
    fun getLoadTimeoutMs(format: String): Long =
        (if (format == BANNER) AppConfig.bannerLoadTimeoutSeconds else AppConfig.fullscreenLoadTimeoutSeconds) * 1000

    /** The ad type of a format: 0 interstitial, 1 rewarded, 2 banner. */
    fun adFormatToAdType(format: String): Int = when (format) {
        // The match is exact and case-sensitive; any other string, "interstitial" included, gives
        // 0.
        REWARDED -> 1
        BANNER -> 2
        else -> 0
    }

    /** The listener a partner gets with a load: each of its calls is posted as a PartnerAdEvent. */
    fun createPartnerAdListener(): BasePartnerProxy.PartnerAdapterAdListener = object : BasePartnerProxy.PartnerAdapterAdListener {
        // Each call is posted at once, on whatever thread the partner calls from.
        override fun onAdapterLoadedAd(ad: Any?, error: HeliumAdError?) = postToEventBus(PartnerAdEvent("loaded", ad, error))
        override fun onAdapterShowedAd(ad: Any?, error: HeliumAdError?) = postToEventBus(PartnerAdEvent("showed", ad, error))
        override fun onAdapterRecordedImpression(ad: Any?, error: HeliumAdError?) =
            postToEventBus(PartnerAdEvent("impression", ad, error))
        override fun onAdapterClickedAd(ad: Any?, error: HeliumAdError?) = postToEventBus(PartnerAdEvent("clicked", ad, error))
        override fun onAdapterClosedAd(ad: Any?, error: HeliumAdError?) = postToEventBus(PartnerAdEvent("closed", ad, error))
        // Only this event carries a reward; the other events leave it null.
        override fun onAdapterRewardedAd(ad: Any?, reward: String, error: HeliumAdError?) =
            postToEventBus(PartnerAdEvent("rewarded", ad, error, reward))
    }

    /** Keeps a loaded ad for its placement, and posts the load's outcome. */
    fun handleLoadResult(result: Result<PartnerAd>, adapter: PartnerAdapter, format: String, heliumPlacement: String, metrics: Metrics) {
        metrics.success = result.isSuccess
        // The ad is stored before the event is posted, so a listener can find it in partnerAds. A
        // later load for the same placement replaces it.
        result.onSuccess { partnerAds[heliumPlacement] = it }
        val error = result.exceptionOrNull()?.let { failed(metrics, it) }
        // On failure partnerAd is null and error is set.
        postToEventBus(
            PartnerLoadedAdEvent(AdIdentifier(adFormatToAdType(format), heliumPlacement), result.getOrNull(), adapter.partnerId, error)
        )
    }

    fun handleShowResult(result: Result<PartnerAd>, format: String, heliumPlacement: String, metrics: Metrics) {
        metrics.success = result.isSuccess
        val error = result.exceptionOrNull()?.let { failed(metrics, it) }
        postToEventBus(AdShownEvent(AdIdentifier(adFormatToAdType(format), heliumPlacement), error))
    }

    /** An invalidated ad leaves its placement. */
    fun handleInvalidationResult(result: Result<PartnerAd>, heliumPlacement: String) {
        // Only a successful invalidation removes the ad; after a failure it stays in partnerAds.
        result.onSuccess { partnerAds.remove(heliumPlacement) }
            .onFailure { LogController.e("Invalidation failed for Helium placement $heliumPlacement. Error: ${it.message}.") }
    }

    private fun failed(metrics: Metrics, exception: Throwable): HeliumAdError {
        metrics.heliumErrorCode = HeliumErrorCode.PARTNER_ERROR
        metrics.errorMessage = exception.message
        // Every partner failure gets code 7. A null exception message becomes the text "null".
        return HeliumAdError(exception.message.toString(), 7)
    }

    companion object {
        const val REWARDED = "rewarded"
        const val BANNER = "banner"
    }
}
