package com.chartboost.heliumsdk.domain

import java.util.concurrent.ConcurrentHashMap

/**
 * The placement settings from the placement config: the auto-refresh rate of each Helium placement.
 */
object PlacementConfig {
    private val refreshTimes = ConcurrentHashMap<String, Int>()

    @JvmStatic
    fun addRefreshTime(heliumPlacement: String, refreshRateSeconds: Int) {
        // A later call for the same placement overwrites the earlier rate.
        refreshTimes[heliumPlacement] = refreshRateSeconds
    }

    /** The auto-refresh rate in seconds, or null for a placement the config did not name. */
    @JvmStatic
    fun getRefreshTime(heliumPlacement: String): Int? = refreshTimes[heliumPlacement]
}
