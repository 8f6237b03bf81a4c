/*
 * Logs a failed invalidation of one partner ad as an error when a coroutine running with this
 * handler throws.
 */
package com.chartboost.heliumsdk.controllers

import com.chartboost.heliumsdk.domain.PartnerAd
import com.chartboost.heliumsdk.utils.LogController
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class InvalidationExceptionHandler(key: CoroutineExceptionHandler.Key, private val ad: PartnerAd): CoroutineExceptionHandler,
    AbstractCoroutineContextElement(key) {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // The partner id and Helium placement come from the ad given at construction, so one
        // instance describes one ad, and no metrics event is posted.
        LogController.e("Invalidation failed for ${ad.request.partnerId} and Helium " +
                "placement ${ad.request.heliumPlacement}. Error: ${exception.message}.")
    }
}
