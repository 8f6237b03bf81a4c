package com.chartboost.heliumsdk.controllers

import android.content.Context
import com.chartboost.heliumsdk.ad.HeliumAdError
import com.chartboost.heliumsdk.domain.AdIdentifier
import com.chartboost.heliumsdk.domain.HeliumErrorCode
import com.chartboost.heliumsdk.domain.Metrics
import com.chartboost.heliumsdk.domain.PartnerAd
import com.chartboost.heliumsdk.domain.PartnerAdapter
import com.chartboost.heliumsdk.events.AdShownEvent
import kotlin.system.measureTimeMillis

/**
 * Helper function to make a timed "show" call for a specific partner.
 * Enacts any error logic necessary.
 * Sets Metrics for the show event.
 * @param showMetricsData The Metrics object for the show event.
 * @param adapter The PartnerAdapter for the partner which is showing the ad content.
 * @param context The relevant android context.
 * @param ad The original ad Helium expects partner SDKs to return when they successfully load ad
 * content. Usually, a simple wrapper around the partner-specific ad object.
 * @param adType The AdType performed, as an Int. See AdType for more details.
 * @param heliumPlacement The unique identifier for this ad, as set by the publisher.
 *
 * @return The time taken for the show call to complete.
 */
internal suspend fun PartnerController_New.routeShowTimed(
    showMetricsData: Metrics,
    adapter: PartnerAdapter,
    context: Context,
    ad: PartnerAd,
    adType: Int,
    heliumPlacement: String
): Long {
    // The start is stamped outside the timer, so start/end and duration are two separate
    // measurements.
    showMetricsData.start = System.currentTimeMillis()
    val showTimer = measureTimeMillis {
        try {
            val showResult = adapter.show(context, ad)
            // The end time is set before the result is handled, so it excludes handling time.
            showMetricsData.end = System.currentTimeMillis()
            handleShowResult(showResult, ad.request.format, ad.request.heliumPlacement, showMetricsData)
        } catch (e: Exception) {
            // Exceptions thrown by the adapter become a failed show event and a partner error
            // metric, and are not rethrown.
            showMetricsData.end = System.currentTimeMillis()
            showMetricsData.success = false
            showMetricsData.heliumErrorCode = HeliumErrorCode.PARTNER_ERROR
            showMetricsData.errorMessage = e.message
            postToEventBus(
                AdShownEvent(
                    AdIdentifier(adType, heliumPlacement), HeliumAdError(
                        e.message.toString(), 7
                    )
                )
            )
        }
    }

    // The returned duration also includes the time spent in handleShowResult or in posting the
    // failure event.
    showMetricsData.duration = showTimer
    return showTimer
}
