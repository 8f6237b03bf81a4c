/*
 * Reports an exception thrown while fetching bidder information as a failed prebid metrics event.
 * The handler is a coroutine context element stored under the key passed in, and handleException
 * always posts PARTNER_ERROR with the exception's message.
 */
package com.chartboost.heliumsdk.controllers

import com.chartboost.heliumsdk.domain.HeliumErrorCode
import com.chartboost.heliumsdk.domain.requests.Endpoints
import com.chartboost.heliumsdk.utils.LogController
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

// CoroutineExceptionHandler to prevent crashes from getting bidder information.
class BidderInformationExceptionHandler(key: CoroutineExceptionHandler.Key): CoroutineExceptionHandler,
    AbstractCoroutineContextElement(key) {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // The partner id and auction id are null because this handler holds neither, so only the
        // message identifies the failure.
        LogController.postMetricsDataForFailedEvent(
            null,
            Endpoints.URL.Sdk.Event.PREBID,
            null,
            HeliumErrorCode.PARTNER_ERROR,
            exception.message
        )
    }
}
