package com.chartboost.heliumsdk.domain

import android.content.Context
import com.chartboost.heliumsdk.proxies.BasePartnerProxy

/**
 * The contract between the mediation controller (PartnerController_New) and one partner's adapter.
 * Each ad network brings its own implementation; the caller registers it in the controller's adapters.
 */
interface PartnerAdapter {
    val partnerId: String
    val adapterVersion: String
    val partnerSdkVersion: String

    /**
     * Failure is reported in the Result. PartnerController_New.setUp also turns a thrown exception
     * into a failed Result.
     */
    suspend fun setUp(context: Context, partnerConfiguration: PartnerConfiguration): Result<Unit>

    /** The key-value pairs (tokens) the partner bids with. */
    suspend fun fetchBidderInformation(context: Context, request: PreBidRequest): Map<String, String>

    /** Loads an ad; the listener hears of what happens to the ad afterwards (shown, clicked...). */
    suspend fun load(
        context: Context,
        request: PartnerAdLoadRequest,
        partnerAdListener: BasePartnerProxy.PartnerAdapterAdListener
    ): Result<PartnerAd>

    suspend fun show(context: Context, partnerAd: PartnerAd): Result<PartnerAd>

    /**
     * When this succeeds, the controller removes the placement's ad from partnerAds.
     */
    suspend fun invalidate(partnerAd: PartnerAd): Result<PartnerAd>
}
