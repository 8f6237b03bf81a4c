package com.chartboost.heliumsdk.controllers

import android.content.Context
import com.chartboost.heliumsdk.domain.Metrics
import com.chartboost.heliumsdk.domain.PartnerConfiguration
import kotlin.system.measureTimeMillis

/**
 * Sets up the specified partner SDK.
 * @param partnerId The Helium unique identifier for a partner.
 * @param partnerConfigurationMap A Map of PartnerId to its associated PartnerConfiguration object,
 * which communicates instructions and data from the Helium auction to the partners.
 * @param eagerLoadMetricsData A Metrics object to use explicitly for the given eager-loaded partner.
 * @param context The relevant android context.
 * @return The long value (in milliseconds) of the amount of time it took the setup call to be made,
 * whether success or failure.
 */
internal suspend fun PartnerController_New.setUpAdapterTimed(
    partnerId: String,
    partnerConfigurationMap: Map<String, PartnerConfiguration>,
    eagerLoadMetricsData: Metrics,
    context: Context
): Long {
    // This stays 0 only until measureTimeMillis finishes; it is always overwritten by the measured
    // time.
    var adapterSetupDuration: Long = 0
    measureTimeMillis {
        // Set up the individual partner.
        val adapter = adapters[partnerId]

        // A missing adapter skips setup without any error, and a missing configuration marks the
        // partner FAILED, as a failed setup does; a near-zero duration is still recorded and returned.
        adapter?.let {
            // The configuration is looked up by the adapter's own partnerId rather than the
            // partnerId argument.
            val partnerConfiguration = partnerConfigurationMap[it.partnerId]
            if (partnerConfiguration != null) {
                // The start is stamped only when setup actually runs, so a skipped partner leaves
                // start unset while duration is still written.
                eagerLoadMetricsData.start = System.currentTimeMillis()
                setUp(context, it, partnerConfiguration, eagerLoadMetricsData)
            } else {
                initStatuses[partnerId] = PartnerController_New.InitializationStatus.FAILED
            }
        }
    }.also {
        adapterSetupDuration = it
        eagerLoadMetricsData.duration = it
    }
    return adapterSetupDuration
}
