/*
 * Tests the proxy layer, which creates a partner adapter from a class path and forwards calls to
 * it. RecordingHeliumAdapter answers each call at once through the listener. It appends its
 * privacy, prebid and invalidation calls to a shared companion list, which the test clears first.
 * The test walks through set up, load, show, reload and invalidate, then the privacy and prebid
 * setters, and compares the listener's log and the recorded calls. It ends by naming a class that
 * does not exist.
 */
package com.chartboost.heliumsdk.proxies

import android.content.Context
import android.os.Looper
import android.view.View
import com.chartboost.heliumsdk.HeliumSdk
import com.chartboost.heliumsdk.ad.HeliumAdError
import com.chartboost.heliumsdk.controllers.PrivacyController.PrivacySetting
import com.chartboost.heliumsdk.domain.AdIdentifier
import com.chartboost.heliumsdk.domain.Bid
import com.chartboost.heliumsdk.domain.Metrics
import com.chartboost.heliumsdk.domain.Partner
import com.chartboost.heliumsdk.domain.PartnerAdLoadRequest
import com.chartboost.heliumsdk.domain.PreBidSettings
import com.chartboost.heliumsdk.domain.requests.Endpoints
import com.chartboost.heliumsdk.utils.HeliumAdapter
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A partner's adapter as the proxy creates it by name; it writes each call it gets to calls. */
class RecordingHeliumAdapter : HeliumAdapter {
    /**
     * These three values must be copied onto the Partner during setUp, as asserted after it.
     */
    override val bidderConstants = hashMapOf("bidder" to "recording")
    override val version = "2.0"
    override val adapterVersion = "2.0.0.1"

    /**
     * Reports success right away with a null error, so setUp completes before it returns.
     */
    override fun setUp(context: Context, credentials: HashMap<String, Any>, listener: BasePartnerProxy.PartnerAdapterInitListener) =
        listener.onAdapterInit(null)
    override fun invalidate(context: Context?, ad: Any) { calls += "invalidate $ad" }
    /**
     * The ad is a string built from the bid's partner placement, e.g. recording_rewarded gives "ad
     * of recording_rewarded", which invalidate later records.
     */
    override fun load(context: Context, adType: Int, bid: Bid, request: PartnerAdLoadRequest, listener: BasePartnerProxy.PartnerAdapterAdListener) =
        listener.onAdapterLoadedAd("ad of ${bid.partnerPlacementName}", null)
    /**
     * Fires shown, impression, reward and close in that order, and the listener's log must show
     * them in the same order.
     */
    override fun show(context: Context, partnerPlacement: String, adType: Int, ad: Any, listener: BasePartnerProxy.PartnerAdapterAdListener) {
        listener.onAdapterShowedAd(ad, null)
        listener.onAdapterRecordedImpression(ad, null)
        listener.onAdapterRewardedAd(ad, "10 coins", null)
        listener.onAdapterClosedAd(ad, null)
    }
    override fun readyToShow(adType: Int, ad: Any) = true
    override fun setGDPR(gdprApplies: Boolean) { calls += "gdpr $gdprApplies" }
    override fun setUserConsent(hasGivenConsent: Boolean) { calls += "consent $hasGivenConsent" }
    override fun setCCPA(hasGivenConsent: Boolean) { calls += "ccpa $hasGivenConsent" }
    override fun setCOPPA(isSubjectToCoppa: Boolean) { calls += "coppa $isSubjectToCoppa" }
    override fun getBidderMutables(adIdentifier: AdIdentifier) = mapOf("placement" to adIdentifier.placementName)
    override fun preBid(context: Context, preBidSettings: PreBidSettings) { calls += "prebid ${preBidSettings.partnerName}" }

    companion object {
        /**
         * Held in the companion so the test can read the calls made on the instance the proxy
         * creates. It outlives each test, so it is cleared before use.
         */
        val calls = CopyOnWriteArrayList<String>()
    }
}

@RunWith(RobolectricTestRunner::class)
class BasePartnerProxyTest {
    private val heard = mutableListOf<String>()
    /**
     * Each callback appends a short tag to heard, so that the whole sequence can be compared as
     * one list.
     */
    private val listener = object : BasePartnerProxy.PartnerProxyListener {
        override fun onPartnerProxyClickedAd(adIdentifier: AdIdentifier, error: HeliumAdError?) { heard += "clicked" }
        override fun onPartnerProxyClosedAd(adIdentifier: AdIdentifier, error: HeliumAdError?) { heard += "closed" }
        override fun onPartnerProxyLoadedAd(bid: Bid, view: View?, error: HeliumAdError?) { heard += "loaded $error" }
        override fun onPartnerProxyRecordedImpression(adIdentifier: AdIdentifier, ilrdJson: JSONObject?, error: HeliumAdError?) {
            // The revenue comes from the ILRD JSON. 0.02 is expected, which matches the bid's
            // JSON, so the proxy must pass that JSON on.
            heard += "impression ${ilrdJson?.get("revenue")}"
        }
        override fun onPartnerProxyRewarded(adIdentifier: AdIdentifier, reward: String, bid: Bid, error: HeliumAdError?) { heard += "rewarded $reward" }
        override fun onPartnerProxySetupComplete(partner: Partner, error: HeliumAdError?) { heard += "setup $error" }
        override fun onPartnerProxyShowedAd(partnerName: String, adIdentifier: AdIdentifier, error: HeliumAdError?) { heard += "showed $error" }
    }

    /**
     * A minimal subclass: back presses are not handled, and the partner placement name is passed
     * through unchanged.
     */
    private fun proxy(partner: Partner, adapterClassPath: String) = object : BasePartnerProxy(partner, listener, adapterClassPath) {
        override fun onBackPressed() = false
        override fun extractPartnerPlacementName(partnerAdPlacement: String) = partnerAdPlacement
    }

    @Test
    fun proxyRunsTheAdapterItCreatesByName() {
        HeliumSdk.context = RuntimeEnvironment.getApplication()
        RecordingHeliumAdapter.calls.clear()
        val partner = Partner("Recording", hashMapOf("app_id" to "42"))
        // The adapter lives in com.chartboost.heliumsdk.proxies, so the proxy is expected to find
        // it from this shorter path.
        val proxy = proxy(partner, "proxies.RecordingHeliumAdapter")
        val id = AdIdentifier(1, "level_end")
        val bid = Bid(id, "recording", "recording_rewarded", JSONObject("""{"revenue":0.02}"""))

        proxy.setUp()
        assertEquals("INITIALIZED", proxy.initializationStatus())
        assertEquals(listOf("2.0", "2.0.0.1", "recording"), listOf(partner.version, partner.adapter_version, partner.bidderConstants["bidder"]))
        proxy.load(bid, PartnerAdLoadRequest("recording", "level_end", "recording_rewarded", "rewarded"))
        assertTrue(proxy.readyToShow(bid))
        proxy.show(bid)
        // A shown ad no longer counts as ready, although the adapter's readyToShow always answers
        // true, so the proxy must track this itself.
        assertFalse(proxy.readyToShow(bid))
        // Reloaded so that invalidate has an ad to hand to the adapter.
        proxy.load(bid, PartnerAdLoadRequest("recording", "level_end", "recording_rewarded", "rewarded"))
        proxy.invalidate(bid)
        // invalidate adds nothing to heard; it shows up only in the adapter's calls.
        assertEquals(listOf("setup null", "loaded null", "showed null", "impression 0.02", "rewarded 10 coins", "closed", "loaded null"), heard)

        // The Unset value must not reach the adapter, since only "gdpr true" appears in the calls.
        proxy.setGdpr(PrivacySetting.Unset.value)
        proxy.setGdpr(PrivacySetting.True.value)
        proxy.setUserConsent(true)
        proxy.setCcpa(false)
        proxy.setCOPPA(true)
        proxy.preBid(PreBidSettings("recording", id))
        // Runs whatever the setters or preBid posted to the main thread before the calls list is
        // checked.
        shadowOf(Looper.getMainLooper()).idle()
        // Expected to copy the adapter's getBidderMutables result for this identifier onto the
        // partner.
        runBlocking { proxy.updateBidderInfo(id, Metrics("recording", Endpoints.URL.Sdk.Event.PREBID)) }
        assertEquals(mapOf("placement" to "level_end"), partner.bidderMutables)
        assertEquals(
            listOf("invalidate ad of recording_rewarded", "gdpr true", "consent true", "ccpa false", "coppa true", "prebid recording"),
            RecordingHeliumAdapter.calls
        )

        heard.clear()
        // Naming a class that cannot be found must report a setup error with code 8 to the
        // listener as the proxy is created, with no setUp call.
        proxy(partner, "proxies.MissingAdapter")
        assertEquals(listOf("setup HeliumAdError(8: Cannot find Recording adapter)"), heard)
    }
}
