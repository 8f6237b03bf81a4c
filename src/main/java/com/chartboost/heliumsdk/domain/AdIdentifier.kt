package com.chartboost.heliumsdk.domain

/**
 * Names an ad slot: the ad type (0 interstitial, 1 rewarded, 2 banner) and the Helium placement.
 */
data class AdIdentifier(val adType: Int, val placementName: String)
