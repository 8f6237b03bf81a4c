/*
 * Writes the SDK's log lines to Android's log under one tag, and posts Metrics to the mediation
 * server through NetworkController. Metrics are grouped by event, so each batch goes to its own
 * event's path. postMetricsDataForFailedEvent logs the failure, wraps it in a new Metrics and
 * posts it the same way.
 */
package com.chartboost.heliumsdk.utils

import android.util.Log
import com.chartboost.heliumsdk.HeliumSdk
import com.chartboost.heliumsdk.domain.HeliumErrorCode
import com.chartboost.heliumsdk.domain.Metrics
import com.chartboost.heliumsdk.domain.requests.Endpoints
import com.chartboost.heliumsdk.domain.requests.HeliumRequest
import com.chartboost.heliumsdk.infrastructure.NetworkController
import com.google.gson.Gson

/**
 * The SDK's log, and the metrics it posts to the mediation server.
 */
object LogController {
    private const val TAG = "Helium"

    @JvmStatic
    fun d(message: String?) {
        // toString turns a null message into the text "null", so a null message can still be
        // logged.
        Log.d(TAG, message.toString())
    }

    @JvmStatic
    fun w(message: String?) {
        Log.w(TAG, message.toString())
    }

    @JvmStatic
    fun e(message: String?) {
        Log.e(TAG, message.toString())
    }

    /**
     * Posts the metrics, as {"metrics": [...]}, to the path of their event; needs HeliumSdk.context
     * to find the server.
     */
    @JvmStatic
    fun postMetricsData(metrics: MutableSet<Metrics>) {
        // Without a context the metrics are dropped silently and nothing is posted.
        val context = HeliumSdk.context ?: return
        // A new controller is made on every call, so the server URL is read from the assets again
        // each time.
        val network = NetworkController(context)
        // toList copies the set before grouping. For example, two LOAD metrics and one SHOW metric
        // produce two requests, one to /helium/v1/event/load and one to /helium/v1/event/show.
        metrics.toList().groupBy { it.event }.forEach { (event, eventMetrics) ->
            network.postRequest(HeliumRequest(event.path, Gson().toJson(mapOf("metrics" to eventMetrics)), null))
        }
    }

    /** Posts one failed operation's metrics. */
    @JvmStatic
    fun postMetricsDataForFailedEvent(
        partnerId: String?,
        event: Endpoints.URL.Sdk.Event,
        auctionId: String?,
        heliumErrorCode: HeliumErrorCode,
        errorMessage: String?
    ) {
        e("$event failed for $partnerId: $errorMessage")
        // start, end and success keep their defaults (null, null and false), and duration stays 0.
        postMetricsData(mutableSetOf(Metrics(partnerId, event).also {
            it.auctionId = auctionId
            it.heliumErrorCode = heliumErrorCode
            it.errorMessage = errorMessage
        }))
    }
}
