package com.chartboost.heliumsdk.controllers

import android.content.Context
import com.chartboost.heliumsdk.domain.Metrics
import com.chartboost.heliumsdk.domain.PreBidRequest
import com.chartboost.heliumsdk.domain.HeliumErrorCode
import com.chartboost.heliumsdk.domain.requests.Endpoints
import com.chartboost.heliumsdk.utils.LogController
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * A function to call the fetchBidderInformation method on the DTC adapters connected to Helium to
 * gather pre-bid bidder information such as key-value pairs or tokens.
 * The listener is called after the async tasks have been completed. This prevents the ad request
 * from happening until after all bidder information is retrieved or times out.
 *
 * @param listener the object to notify when all bidder information has been fetched.
 * @param context the context to be used when calling each adapter.
 * @param request the object containing the details required to communicate with our servers.
 */
internal suspend fun PartnerController_New.routeGetBidderInformation(
    listener: PartnerController_New.BidderInformationFetchCompleteListener,
    context: Context,
    request: PreBidRequest
) {

    // Holds one Metrics entry per partner, so every partner gets reported even if its fetch never
    // finishes.
    val metricsDataSet = mutableSetOf<Metrics>()
    withContext(Dispatchers.Default) {
        // If the timeout expires, the fetches still running are cancelled and the block ends with
        // null, so the listener and metrics calls below still run.
        withTimeoutOrNull(prebidFetchTimeoutMs) {
            adapters.keys
                .map { partnerId ->
                    // Set up relevant analytics for the partner this fetch is associated with.
                    // If there is an exception, this object will be used to notify the backend.
                    val metrics = Metrics(
                        partnerId, Endpoints.URL.Sdk.Event.PREBID
                    )
                    // Metrics are added before the async starts, so partners whose fetch fails or
                    // hangs still have an entry.
                    metricsDataSet.add(metrics)
                    async {
                        val startMillis = System.currentTimeMillis()
                        // Adapters are looked up again by key; a partner whose adapter is missing
                        // gets no token entry, but its duration is still recorded.
                        val adapter = adapters[partnerId]
                        if (adapter != null) {
                            // For analytics, mark the start of the fetch.
                            var tokenMap: Map<String, String>
                            metrics.start = System.currentTimeMillis()
                            // Adapter exceptions are caught here so one failing partner cannot
                            // cancel its siblings under awaitAll.
                            try {
                                tokenMap = adapter.fetchBidderInformation(context, request)
                                metrics.end = System.currentTimeMillis()
                                metrics.success = true
                            } catch (exception: Exception) {
                                // For analytics, mark the partner's exception.
                                // We won't have any tokens to send so just give an empty map.
                                metrics.end = System.currentTimeMillis()
                                metrics.success = false
                                metrics.heliumErrorCode = HeliumErrorCode.PARTNER_ERROR
                                metrics.errorMessage = exception.message
                                tokenMap = mapOf()
                            }
                            // A failed partner is stored with an empty map rather than left out,
                            // so callers can see that it was tried.
                            bidTokens[partnerId] = tokenMap
                        }
                        (System.currentTimeMillis() - startMillis).also { metrics.duration = it }
                    }
                }.awaitAll()
        }
    }

    // Runs only after every fetch has finished or timed out, so the ad request waits on all bidder information.
    listener.onBidderInformationFetched()

    LogController.postMetricsData(metricsDataSet)
}
