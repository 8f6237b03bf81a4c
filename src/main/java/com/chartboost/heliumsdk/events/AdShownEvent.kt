package com.chartboost.heliumsdk.events

import com.chartboost.heliumsdk.ad.HeliumAdError
import com.chartboost.heliumsdk.domain.AdIdentifier

/**
 * Posted when a partner has shown an ad, or failed to (error).
 */
data class AdShownEvent(val adIdentifier: AdIdentifier, val error: HeliumAdError?)
