package com.chartboost.heliumsdk.events

import com.chartboost.heliumsdk.ad.HeliumAdError

/**
 * Posted once when partner set-up has finished or its time is out.
 */
data class PartnerSDKStartedEvent(val error: HeliumAdError?, val completed: Boolean)
