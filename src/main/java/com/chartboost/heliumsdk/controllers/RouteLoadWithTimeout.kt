package com.chartboost.heliumsdk.controllers

import android.content.Context
import com.chartboost.heliumsdk.ad.HeliumAdError
import com.chartboost.heliumsdk.domain.AdIdentifier
import com.chartboost.heliumsdk.domain.HeliumErrorCode
import com.chartboost.heliumsdk.domain.Metrics
import com.chartboost.heliumsdk.domain.PartnerAdLoadRequest
import com.chartboost.heliumsdk.domain.requests.Endpoints
import com.chartboost.heliumsdk.events.PartnerLoadedAdEvent
import com.chartboost.heliumsdk.utils.LogController
import kotlin.system.measureTimeMillis
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

/**
 * Helper function to make a timed "load" call for a specific partner.
 * Enacts any timeout and error logic necessary.
 * Sets Metrics for the load event.
 * @param request The PartnerAdLoadRequest to execute on the partner's adapter.
 * @param auctionId The auctionId for the current auction, for metrics purposes.
 * @param lineItemId The lineItemId for the current auction, for metrics purposes.
 * @param isMediation True if this ad is a candidate for mediation, false otherwise.
 * @param context The relevant android context.
 */
internal suspend fun PartnerController_New.routeLoadWithTimeout(
    request: PartnerAdLoadRequest,
    auctionId: String,
    lineItemId: String,
    isMediation: Boolean,
    context: Context
) {
    // The timeout is chosen per ad format and covers the adapter lookup, metrics setup and the
    // whole adapter load, including the switch to the main thread.
    val timeoutInMillis = getLoadTimeoutMs(request.format)
    withTimeout(timeoutInMillis) {
        val partnerId = request.partnerId
        val adapter = adapters[partnerId]

        // A partner with no registered adapter still gets a failed load event, so listeners
        // waiting on this placement are not left hanging.
        if (adapter == null) {
            postToEventBus(
                PartnerLoadedAdEvent(
                    AdIdentifier(adFormatToAdType(request.format), request.heliumPlacement),
                    null, partnerId, HeliumAdError(
                        "Adapter not found", 7
                    )
                )
            )

            LogController.postMetricsDataForFailedEvent(
                partnerId, Endpoints.URL.Sdk.Event.LOAD, auctionId,
                HeliumErrorCode.INTERNAL, "Adapter not found"
            )

            // Returns only from the timeout block; no Metrics object is created or stored for this
            // partner.
            return@withTimeout
        }

        // create metrics object
        val loadMetricsData = Metrics(
            adapter.partnerId, Endpoints.URL.Sdk.Event.LOAD
        )

        // Adds to the existing set for the placement, or creates one when none exists yet, so
        // several partners' load metrics can share one placement.
        loadMetricsDataSets[request.heliumPlacement]?.add(loadMetricsData)
            ?: loadMetricsDataSets.put(request.heliumPlacement, mutableSetOf(loadMetricsData))

        loadMetricsData.auctionId = auctionId
        loadMetricsData.lineItemId = lineItemId
        loadMetricsData.networkType = Metrics.NetworkType.getType(isMediation)
        loadMetricsData.partnerPlacement = request.partnerPlacement

        // This is granular load timing on the adapters only.
        val adapterloadTimer = measureTimeMillis {
            // The adapter load runs on the main thread, so the timer below also counts the time
            // spent waiting for the switch.
            withContext(Dispatchers.Main) {
                loadMetricsData.start = System.currentTimeMillis()
                try {
                    val adapterListener = createPartnerAdListener()
                    val loadResult = adapter.load(context, request, adapterListener)
                    // The end time is stamped before the result is handled, so handling time is
                    // not counted in start/end.
                    loadMetricsData.end = System.currentTimeMillis()
                    handleLoadResult(
                        loadResult,
                        adapter,
                        request.format,
                        request.heliumPlacement,
                        loadMetricsData
                    )
                } catch (e: Exception) {
                    // Any exception from the adapter is reported as a partner error load event
                    // rather than propagated to the caller.
                    loadMetricsData.end = System.currentTimeMillis()
                    loadMetricsData.success = false
                    loadMetricsData.heliumErrorCode = HeliumErrorCode.PARTNER_ERROR
                    loadMetricsData.errorMessage = e.message
                    postToEventBus(
                        PartnerLoadedAdEvent(
                            AdIdentifier(adFormatToAdType(request.format), request.heliumPlacement),
                            null, adapter.partnerId, HeliumAdError(
                                e.message.toString(),
                                7
                            )
                        )
                    )
                }
            }
        }

        // The duration comes from measureTimeMillis around the dispatch, so it can differ from end
        // minus start.
        loadMetricsData.duration = adapterloadTimer
        adapterloadTimer
    }
}
