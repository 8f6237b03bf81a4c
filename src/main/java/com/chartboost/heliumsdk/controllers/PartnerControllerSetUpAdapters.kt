package com.chartboost.heliumsdk.controllers

import android.content.Context
import com.chartboost.heliumsdk.domain.AppConfig
import com.chartboost.heliumsdk.domain.HeliumErrorCode
import com.chartboost.heliumsdk.domain.Metrics
import com.chartboost.heliumsdk.domain.PartnerConfiguration
import com.chartboost.heliumsdk.domain.requests.Endpoints
import com.chartboost.heliumsdk.events.PartnerSDKStartedEvent
import java.util.Timer
import java.util.TimerTask
import kotlin.concurrent.timerTask
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

/**
 * Coroutine version of setUpAdapters.
 * @param skippedPartnerIds The set of partner IDs to skip.
 * @param initCompletionReported Whether completion of partner initialization has already been reported.
 * @param partnerConfigurationMap The map of partner IDs to partner configurations.
 * @param context The context passed on to each adapter initialization.
 */
internal suspend fun PartnerController_New.setUpAdaptersCoroutine(
    skippedPartnerIds: Set<String>,
    initCompletionReported: Ref.BooleanRef,
    partnerConfigurationMap: Map<String, PartnerConfiguration>,
    context: Context
) = coroutineScope {
    // Start the partner init timeout timer and store it using a Timer object.
    val initTimeoutTimer = Timer()
    // Both timeouts are configured in seconds and converted to milliseconds for Timer; for
    // example, 5 seconds becomes 5000 ms.
    val initTimeoutMillis = AppConfig.partnerInitTimeoutSeconds * 1000L
    val partnerInitTimeoutTask = object : TimerTask() {
        override fun run() {
            // The timeout and the normal completion path share this flag and check and set it
            // under its lock, so only the first of them posts the started event.
            synchronized(initCompletionReported) {
                if (!initCompletionReported.element) {
                    postToEventBus(PartnerSDKStartedEvent(null, true))
                    cancel()
                    initCompletionReported.element = true
                }
            }
        }
    }
    // The timer fires once, after the configured delay, on the Timer's own thread rather than in
    // this coroutine.
    initTimeoutTimer.schedule(
        partnerInitTimeoutTask,
        initTimeoutMillis
    )

    // Prepare initialization metrics reporting.
    val initMetricsToPost = mutableSetOf<Metrics>()

    // Record initialization metrics for partners that were skipped.
    for (skippedPartnerId in skippedPartnerIds) {
        Metrics(skippedPartnerId, Endpoints.URL.Sdk.Event.INITIALIZATION).also {
            initMetricsToPost.add(it)
            initStatuses[skippedPartnerId] = PartnerController_New.InitializationStatus.SKIPPED

            it.start = System.currentTimeMillis()
            it.end = System.currentTimeMillis()
            // Start and end are taken back to back, so a skipped partner's duration is about 0 ms.
            it.duration = it.end?.let { end -> end - (it.start ?: 0L) } ?: 0L
            it.heliumErrorCode = HeliumErrorCode.PARTNER_SDK_INIT_SKIPPED
            it.errorMessage = HeliumErrorCode.PARTNER_SDK_INIT_SKIPPED.message
        }

        // Removing the ID here keeps the adapters.keys map below from initializing a skipped
        // partner.
        adapters.remove(skippedPartnerId) // Don't init if we skipped it.
    }

    // Start the metrics reporting timeout timer.
    val metricsReportTimer = Timer()
    val metricsReportTimeoutMillis = AppConfig.initializationMetricsPostTimeout * 1000L
    // The metrics are posted after this delay whether or not initialization has finished, so any
    // metric still running when it fires is posted as it stands at that moment.
    // The timer is cancelled once its one task has run, so that its thread ends.
    metricsReportTimer.schedule(
        timerTask {
            initializationMetricsPostTask(initMetricsToPost).run()
            metricsReportTimer.cancel()
        },
        metricsReportTimeoutMillis
    )

    // Initialize all applicable adapters.
    val partnerIds = adapters.keys
    // Each metric is added to the shared set before its async init starts, so the set already
    // holds it when the metrics task runs.
    partnerIds.map {
        val initMetric = Metrics(it, Endpoints.URL.Sdk.Event.INITIALIZATION)
        initMetricsToPost.add(initMetric)
        async { initAdapter(it, partnerConfigurationMap, initMetric, context) }
    }.awaitAll()

    // If the timeout has not yet been triggered, stop the timeout timer and report completion of
    // adapter initialization now.
    synchronized(initCompletionReported) {
        if (!initCompletionReported.element) {
            // Cancelling stops the timeout task from firing later; the lock and the flag check guard
            // against a second event if the task is already running.
            partnerInitTimeoutTask.cancel()
            postToEventBus(PartnerSDKStartedEvent(null, true))
            initCompletionReported.element = true
        }
    }
    // Initialization is over either way, so the timeout timer's thread ends here.
    initTimeoutTimer.cancel()
}
