package com.chartboost.heliumsdk.controllers

import com.chartboost.heliumsdk.domain.HeliumErrorCode
import com.chartboost.heliumsdk.domain.PartnerAd
import com.chartboost.heliumsdk.domain.requests.Endpoints
import com.chartboost.heliumsdk.utils.LogController
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * A custom CoroutineExceptionHandler to be used for show() calls.
 * Any uncaught exception from a partner is reported as a failed show event and the ad
 * stored for the placement is dropped.
 */
class RouteShowExceptionHandler(
    val ad: PartnerAd,
    val auctionId: String,
    val controller: PartnerController_New,
    val heliumPlacement: String
) : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
    /**
     * This is called only for exceptions the coroutine did not catch; routeShowTimed catches
     * Exception itself, so this mostly covers other throwables.
     */
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        LogController.postMetricsDataForFailedEvent(
            ad.request.partnerId,
            Endpoints.URL.Sdk.Event.SHOW,
            auctionId,
            HeliumErrorCode.PARTNER_ERROR,
            exception.message
        )
        // Dropping the stored ad means a failed show cannot be retried with the same ad for this
        // placement.
        controller.partnerAds.remove(heliumPlacement)
    }
}
