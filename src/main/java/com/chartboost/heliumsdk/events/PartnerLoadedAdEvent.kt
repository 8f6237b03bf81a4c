package com.chartboost.heliumsdk.events

import com.chartboost.heliumsdk.ad.HeliumAdError
import com.chartboost.heliumsdk.domain.AdIdentifier
import com.chartboost.heliumsdk.domain.PartnerAd

/**
 * Posted when a partner's load is over: the ad it loaded, or the error.
 */
data class PartnerLoadedAdEvent(
    val adIdentifier: AdIdentifier,
    val partnerAd: PartnerAd?,
    val partnerId: String,
    val error: HeliumAdError?
)
