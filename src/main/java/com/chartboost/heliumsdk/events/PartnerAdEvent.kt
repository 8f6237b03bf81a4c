package com.chartboost.heliumsdk.events

import com.chartboost.heliumsdk.ad.HeliumAdError

/**
 * Posted for each call a partner makes to the listener it got with a load: callback is the call's
 * name ("loaded", "showed", "impression", "clicked", "closed", "rewarded"), ad the partner's ad.
 */
data class PartnerAdEvent(
    val callback: String,
    val ad: Any?,
    val error: HeliumAdError?,
    val reward: String? = null
)
