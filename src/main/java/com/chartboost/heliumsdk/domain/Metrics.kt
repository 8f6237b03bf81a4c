package com.chartboost.heliumsdk.domain

import com.chartboost.heliumsdk.domain.requests.Endpoints

/**
 * The timing and outcome of one partner operation (set-up, prebid, load, show), posted to the
 * mediation server by LogController. Compared by identity, as it changes while it is kept in sets.
 */
class Metrics(val partnerId: String?, val event: Endpoints.URL.Sdk.Event) {
    var start: Long? = null
    var end: Long? = null
    /**
     * duration is not worked out from start and end; it stays 0 until something sets it.
     */
    var duration: Long = 0
    var success = false
    var heliumErrorCode: HeliumErrorCode? = null
    var errorMessage: String? = null
    var auctionId: String? = null
    var lineItemId: String? = null
    var partnerPlacement: String? = null
    /**
     * Gson leaves null fields out of the posted JSON, so unset values do not appear there.
     */
    var networkType: NetworkType? = null

    /** Whether a load came from the bidding auction or from the mediation waterfall. */
    enum class NetworkType {
        BIDDING,
        MEDIATION;

        companion object {
            @JvmStatic
            fun getType(isMediation: Boolean) = if (isMediation) MEDIATION else BIDDING
        }
    }
}
