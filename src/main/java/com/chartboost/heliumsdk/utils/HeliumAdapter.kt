package com.chartboost.heliumsdk.utils

import android.content.Context
import com.chartboost.heliumsdk.domain.AdIdentifier
import com.chartboost.heliumsdk.domain.Bid
import com.chartboost.heliumsdk.domain.PartnerAdLoadRequest
import com.chartboost.heliumsdk.domain.PreBidSettings
import com.chartboost.heliumsdk.proxies.BasePartnerProxy

/**
 * The contract of a partner adapter as BasePartnerProxy reaches it: the proxy creates the adapter by
 * class name and looks most methods up by reflection, and only while this interface declares exactly
 * 14 methods (the three getters included), so members come and go here only together with the proxy.
 */
interface HeliumAdapter {
    /**
     * The three properties count as three getters toward the 14 methods the proxy requires.
     */
    val bidderConstants: HashMap<String, String>
    val version: String
    val adapterVersion: String

    /**
     * The outcome arrives through the listener, not as a return value.
     */
    fun setUp(context: Context, credentials: HashMap<String, Any>, listener: BasePartnerProxy.PartnerAdapterInitListener)

    /**
     * Unlike the other methods, context may be null here.
     */
    fun invalidate(context: Context?, ad: Any)

    fun load(
        context: Context,
        adType: Int,
        bid: Bid,
        request: PartnerAdLoadRequest,
        listener: BasePartnerProxy.PartnerAdapterAdListener
    )

    fun show(context: Context, partnerPlacement: String, adType: Int, ad: Any, listener: BasePartnerProxy.PartnerAdapterAdListener)

    fun readyToShow(adType: Int, ad: Any): Boolean

    fun setGDPR(gdprApplies: Boolean)

    fun setUserConsent(hasGivenConsent: Boolean)

    fun setCCPA(hasGivenConsent: Boolean)

    fun setCOPPA(isSubjectToCoppa: Boolean)

    fun getBidderMutables(adIdentifier: AdIdentifier): Map<String, String>

    fun preBid(context: Context, preBidSettings: PreBidSettings)
}
