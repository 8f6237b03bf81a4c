package com.chartboost.heliumsdk.domain

/**
 * What a partner needs to prepare a bid: the partner it is asked of and the ad slot.
 */
class PreBidSettings(val partnerName: String, val adIdentifier: AdIdentifier)
