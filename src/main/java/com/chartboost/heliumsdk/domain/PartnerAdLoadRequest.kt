package com.chartboost.heliumsdk.domain

/**
 * A request to a partner to load an ad.
 * @param format "interstitial", "rewarded" or "banner".
 */
class PartnerAdLoadRequest(
    val partnerId: String,
    val heliumPlacement: String,
    val partnerPlacement: String,
    val format: String
)
