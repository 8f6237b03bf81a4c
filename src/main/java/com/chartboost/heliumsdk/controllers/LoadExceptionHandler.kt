/*
 * Handles an exception from a partner ad load coroutine. It drops the placement's entry from the
 * controller's partnerAds, then posts a failed load metrics event with the partner id, the auction
 * id and PARTNER_ERROR.
 */
package com.chartboost.heliumsdk.controllers

import com.chartboost.heliumsdk.domain.HeliumErrorCode
import com.chartboost.heliumsdk.domain.PartnerAdLoadRequest
import com.chartboost.heliumsdk.domain.requests.Endpoints
import com.chartboost.heliumsdk.utils.LogController
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * Prevents exceptions from crashing the app.
 */
class LoadExceptionHandler(
    key: CoroutineExceptionHandler.Key,
    private val partnerController: PartnerController_New,
    private val request: PartnerAdLoadRequest,
    private val auctionId: String
) : CoroutineExceptionHandler, AbstractCoroutineContextElement(key) {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // Removing by Helium placement means no entry from the failed load stays under that
        // placement.
        partnerController.partnerAds.remove(request.heliumPlacement)

        // Unlike the prebid handler, this event carries a partner id and an auction id, both fixed
        // when the handler was built.
        LogController.postMetricsDataForFailedEvent(
            request.partnerId,
            Endpoints.URL.Sdk.Event.LOAD,
            auctionId,
            HeliumErrorCode.PARTNER_ERROR,
            exception.message
        )
    }
}
