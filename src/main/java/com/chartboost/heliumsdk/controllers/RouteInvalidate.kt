package com.chartboost.heliumsdk.controllers

import com.chartboost.heliumsdk.domain.PartnerAd
import com.chartboost.heliumsdk.domain.PartnerAdapter

/**
 *  This function attempts to invalidate the ad through its adapter and hands the result on
 *  together with the ad's Helium placement.
 */
internal suspend fun PartnerController_New.routeInvalidate(adapter: PartnerAdapter, ad: PartnerAd) {
    // Invalidation failures that throw out of this call are not caught here.
    val partnerResult = adapter.invalidate(ad)
    // The placement is passed along so the result can be tied to the Helium placement it belongs
    // to.
    handleInvalidationResult(partnerResult, ad.request.heliumPlacement)
}
