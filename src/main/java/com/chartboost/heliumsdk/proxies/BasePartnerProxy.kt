/*
 * Wraps one partner ad adapter. The adapter is created by class name through reflection, and the
 * proxy forwards setup, load, show, readiness, invalidation, pre-bid and privacy calls to it
 * through Method handles resolved once in init. Results come back through the init listener and
 * through one ad listener per bid. Those listeners update the init, load and show Metrics and
 * report to the PartnerProxyListener. A ConcurrentHashMap keyed by Bid holds each loaded partner
 * ad object until a failed load or a close removes it, and show, readyToShow and invalidate read
 * it through getCachedAd. initializationStatus only reaches INITIALIZED after the adapter's setUp
 * reports success through the init listener.
 */
package com.chartboost.heliumsdk.proxies

import android.content.Context
import android.view.View
import com.chartboost.heliumsdk.HeliumSdk
import com.chartboost.heliumsdk.ad.HeliumAdError
import com.chartboost.heliumsdk.controllers.PrivacyController
import com.chartboost.heliumsdk.domain.AdIdentifier
import com.chartboost.heliumsdk.domain.AppConfig
import com.chartboost.heliumsdk.domain.Bid
import com.chartboost.heliumsdk.domain.HeliumErrorCode
import com.chartboost.heliumsdk.domain.Metrics
import com.chartboost.heliumsdk.domain.Partner
import com.chartboost.heliumsdk.domain.PartnerAdLoadRequest
import com.chartboost.heliumsdk.domain.PreBidSettings
import com.chartboost.heliumsdk.utils.HeliumAdapter
import com.chartboost.heliumsdk.utils.LogController
import java.lang.reflect.Method
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import org.json.JSONObject

/**
 * The base implementation of a partner proxy, which acts as an intermediary between the mediator
 * (Helium) SDK and the targeted partner SDK in order to invoke the methods within the targeted partner
 * SDK adapter via their Helium Adapter. Each partner (mediated ad network or bidder)
 * inherits from this implementation and functions based on their specific partner SDK in order to reflect the needs of each partner SDK.
 */
abstract class BasePartnerProxy(partner: Partner, partnerProxyListener: PartnerProxyListener, adapterClassPath: String?) {
    @JvmField
    var partner: Partner
    @JvmField
    var partnerProxyListener: PartnerProxyListener
    /**
     * Created in init from adapterClassPath. It stays null when the path is null or the class
     * cannot be instantiated, and every forwarding method checks it before doing anything.
     */
    private var partnerAdapter: Any? = null
    private var partnerAdapterClass: Class<*>? = null
    /**
     * Each handle is looked up on HeliumAdapter's declared methods, not on the adapter's concrete
     * class, and then invoked on partnerAdapter. A handle that was never resolved stays null, so
     * its ?.invoke call does nothing and returns null.
     */
    private var setUpMethod: Method?
    private var invalidateMethod: Method?
    private var loadMethod: Method?
    private var showMethod: Method?
    private var readyToShowMethod: Method?
    private var setGdprMethod: Method?
    private var setUserConsentMethod: Method?
    private var setCcpaMethod: Method?
    private var setCoppaMethod: Method?
    @JvmField
    val validAdTypes: MutableSet<Int?> = HashSet()
    /**
     * Holds one of the InitializationStatus constants. It starts at IDLE in init and becomes
     * INITIALIZING in setUp. Only the init listener sets INITIALIZED or FAILED, so a setUp that
     * throws or has no adapter or context leaves the status at INITIALIZING.
     */
    @InitializationStatus
    @JvmField
    var initializationStatus: Int
    /**
     * Set only on a failed adapter init, to the error's message.
     */
    @JvmField
    var initializationMessage: String? = null
    @JvmField
    var didAttemptInit = false
    @JvmField
    var startUpTime: Long = 0
    /**
     * Any of these may be null, and then the ?.apply updates are skipped. Durations are end minus
     * start, with a null start counted as 0. For example, start 1000 and end 1250 give 250, while
     * a null start gives the full epoch time of end.
     */
    var initMetrics: Metrics? = null
    var loadMetrics: Metrics? = null
    var showMetrics: Metrics? = null
    var expirationMetrics: Metrics? = null
    /**
     * Partner ad objects keyed by Bid. Hits depend on Bid's equals and hashCode. Entries are added
     * only by a successful load callback.
     */
    private val cachedAds = ConcurrentHashMap<Bid, Any>()

    /**
     * A new listener is built for each load or show call. It captures the bid, so every adapter
     * callback is reported, cached and looked up against that bid.
     */
    private fun createPartnerAdapterAdListener(bid: Bid): PartnerAdapterAdListener {
        return object : PartnerAdapterAdListener {
            override fun onAdapterLoadedAd(ad: Any?, error: HeliumAdError?) {
                loadMetrics?.apply {
                    end = System.currentTimeMillis()
                    // Closes the load timing: end is now, and duration is end minus start, with a
                    // missing start treated as 0.
                    duration = end?.minus(start ?: 0) ?: 0
                }
                loadMetrics?.apply {
                    success = error == null
                }

                // There are three outcomes: an adapter error, no error but a null ad, or success.
                // Both failure paths drop any ad cached for this bid, so a later show or
                // readyToShow finds nothing instead of a stale object.
                if (error != null) {
                    loadMetrics?.apply {
                        heliumErrorCode = HeliumErrorCode.PARTNER_ERROR
                        errorMessage = error.message
                    }

                    partnerProxyListener.onPartnerProxyLoadedAd(
                        bid = bid,
                        view = null,
                        error = error
                    )
                    cachedAds.remove(bid)
                } else if (ad == null) {
                    loadMetrics?.apply {
                        heliumErrorCode = HeliumErrorCode.PARTNER_ERROR
                        errorMessage = HeliumErrorCode.PARTNER_ERROR.message
                    }

                    // A null ad with no error still counts as a failure and is reported with a
                    // generated HeliumAdError.
                    partnerProxyListener.onPartnerProxyLoadedAd(
                        bid = bid,
                        view = null,
                        error = HeliumAdError("onPartnerLoadedAdError", 7)
                    )
                    cachedAds.remove(bid)
                } else {
                    // ad type 2 is a banner, which hands its view back to the listener
                    if (bid.adIdentifier.adType == 2 && ad is View) {
                        // The ad is cached before the listener is told, so a show or readyToShow
                        // started from inside that callback already finds it.
                        cachedAds[bid] = ad

                        partnerProxyListener.onPartnerProxyLoadedAd(
                            bid = bid,
                            view = ad,
                            error = null
                        )
                    } else {
                        // Non-banner ads, and ad type 2 results that are not a View, are cached
                        // the same way but reported without a view.
                        cachedAds[bid] = ad

                        partnerProxyListener.onPartnerProxyLoadedAd(
                            bid = bid,
                            view = null,
                            error = null
                        )
                    }
                }
            }

            override fun onAdapterClosedAd(ad: Any?, error: HeliumAdError?) {
                // The close is always reported with a null error, even if the adapter passed one.
                partnerProxyListener.onPartnerProxyClosedAd(
                    adIdentifier = bid.adIdentifier,
                    error = null
                )

                // Removes every cached ad with this ad identifier, not just this bid's entry.
                // ConcurrentHashMap's key iterator allows removal while the loop runs.
                for (cachedBid in cachedAds.keys) {
                    if (cachedBid.adIdentifier == bid.adIdentifier) {
                        cachedAds.remove(cachedBid)
                    }
                }
            }

            override fun onAdapterClickedAd(ad: Any?, error: HeliumAdError?) {
                partnerProxyListener.onPartnerProxyClickedAd(bid.adIdentifier, null)
            }

            override fun onAdapterShowedAd(ad: Any?, error: HeliumAdError?) {
                showMetrics?.apply {
                    success = error == null
                }

                showMetrics?.apply {
                    end = System.currentTimeMillis()
                }

                showMetrics?.apply {
                    // Same timing rule as load: duration is end minus start, with a null start
                    // counted as 0.
                    duration = (end?.minus(start ?: 0)) ?: 0
                }

                if (error != null) {
                    showMetrics?.apply {
                        heliumErrorCode = HeliumErrorCode.PARTNER_ERROR
                        errorMessage = error.message
                    }
                }

                // The adapter's error, if any, goes to the listener unchanged after the metrics
                // record it.
                partnerProxyListener.onPartnerProxyShowedAd(bid.partnerName, bid.adIdentifier, error)
            }

            override fun onAdapterRecordedImpression(ad: Any?, error: HeliumAdError?) {
                // The impression data is read from the first cached bid with the same placement
                // name and ad type. That can be a different Bid from the one this listener
                // captured.
                partnerProxyListener.onPartnerProxyRecordedImpression(
                    bid.adIdentifier,
                    getUpdatedBid(bid).ilrd,
                    error
                )
            }

            override fun onAdapterRewardedAd(ad: Any?, reward: String, error: HeliumAdError?) {
                val adIdentifier = bid.adIdentifier
                when (adIdentifier.adType) {
                    1 -> {
                        partnerProxyListener.onPartnerProxyRewarded(adIdentifier, reward, bid, null)
                    }
                    else -> {
                        // rewards are only passed on for rewarded ads (ad type 1)
                    }
                }
            }
        }
    }

    /**
     * Looks up the ad by exact bid first. On a miss, it falls back to any cached entry with the
     * same partner placement name and ad type, and re-keys that ad under this bid. The later bid
     * then owns it. If several entries match, only the first is taken; the others stay cached.
     */
    private fun getCachedAd(bid: Bid): Any? {
        // Example: an ad cached under bid A (placement "p", type 0) and a show for bid B with
        // placement "p", type 0. The exact lookup misses, the loop removes A's entry, and the ad
        // is stored again under B.
        var cachedAd: Any?
        cachedAd = cachedAds[bid]

        if (cachedAd == null) {
            for (cachedBid in cachedAds.keys) {
                if (bid.partnerPlacementName == cachedBid.partnerPlacementName
                    && bid.adIdentifier.adType == cachedBid.adIdentifier.adType
                ) {
                    cachedAd = cachedAds.remove(cachedBid)
                    break
                }
            }

            if (cachedAd != null) {
                cachedAds[bid] = cachedAd
            }
        }

        return cachedAd
    }

    /**
     * Returns the first cached key with the same partner placement name and ad type, or the
     * argument itself when none matches. Unlike getCachedAd it never changes the map. With several
     * matches, the map's iteration order decides which one is returned.
     */
    private fun getUpdatedBid(bid: Bid): Bid {
        for (cachedBid in cachedAds.keys) {
            if (bid.partnerPlacementName == cachedBid.partnerPlacementName
                && bid.adIdentifier.adType == cachedBid.adIdentifier.adType
            ) {
                return cachedBid
            }
        }

        return bid
    }

    /**
     * A source-only annotation that marks Int fields holding these constants; the values
     * themselves live in its companion.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class InitializationStatus {
        companion object {
            const val IDLE = 0
            const val INITIALIZING = 1
            const val INITIALIZED = 2
            const val FAILED = 3
            const val SKIPPED = 4
        }
    }

    val isReady: Boolean
        get() {
            return initializationStatus == InitializationStatus.INITIALIZED
        }

    /**
     * Turns the status into a label. SKIPPED and any value outside 0..3 fall to the else branch
     * and print UNKNOWN.
     */
    fun initializationStatus(): String {
        return when (initializationStatus) {
            InitializationStatus.IDLE -> "IDLE"
            InitializationStatus.INITIALIZING -> "INITIALIZING"
            InitializationStatus.INITIALIZED -> "INITIALIZED"
            InitializationStatus.FAILED -> "FAILED"
            else -> "UNKNOWN"
        }
    }

    /**
     * Casts the adapter to HeliumAdapter to read its constants. If the cast or the read throws,
     * the error is logged and an empty map is returned, so callers always get a map.
     */
    private fun getBidderConstants(): HashMap<String, String> {
        return try {
            if (partnerAdapter != null) {
                (partnerAdapter as HeliumAdapter).bidderConstants
            } else {
                HashMap<String, String>()
            }
        } catch (e: Exception) {
            LogController.d("Failed to get bidder constants: $e")
            HashMap<String, String>()
        }

    }

    /**
     * Handed to the adapter's setUp. Its callback is the only place where initialization ends as
     * INITIALIZED or FAILED.
     */
    private val partnerAdapterInitListener: PartnerAdapterInitListener = object : PartnerAdapterInitListener {
        override fun onAdapterInit(error: Error?) {
            initMetrics?.end = System.currentTimeMillis()
            initMetrics?.success = error == null
            // Duration is end minus start, with a missing start treated as 0; this is the same
            // rule the load and show metrics use.
            initMetrics?.duration = initMetrics?.end?.minus(initMetrics?.start ?: 0) ?: 0

            if (error != null) {
                initMetrics?.heliumErrorCode = HeliumErrorCode.PARTNER_SDK_NOT_INITIALIZED
                initMetrics?.errorMessage = error.message

                // Marks the init as failed, keeps the message, and reports it to the listener
                // together with the partner.
                initializationStatus = InitializationStatus.FAILED
                initializationMessage = error.message
                partnerProxyListener.onPartnerProxySetupComplete(
                    partner,
                    HeliumAdError("[Helium][" + partner.prettyName + "] Partner failed setup: " + error.message, 7)
                )
            } else {
                initializationStatus = InitializationStatus.INITIALIZED
                partnerProxyListener.onPartnerProxySetupComplete(partner, null)

                // Bidder constants are merged into partner only on success, and only after the
                // listener has already been told setup is complete.
                partner.bidderConstants.putAll(getBidderConstants())
            }
        }
    }

    /**
     * Resolves the Method handles first, then creates the adapter. A failure here is reported to
     * the listener from inside the constructor.
     */
    init {
        this.partner = partner
        this.partnerProxyListener = partnerProxyListener
        initializationStatus = InitializationStatus.IDLE

        var setUpMethod: Method? = null
        var invalidateMethod: Method? = null
        var loadMethod: Method? = null
        var showMethod: Method? = null
        var readyToShowMethod: Method? = null
        var setGdprMethod: Method? = null
        var setUserConsentMethod: Method? = null
        var setCcpaMethod: Method? = null
        var setCoppaMethod: Method? = null

        try {
            // The lookups run only when HeliumAdapter declares exactly HELIUM_ADAPTER_METHOD_COUNT
            // methods. Any other count leaves every handle null.
            if (HeliumAdapter::class.java.declaredMethods.size == HELIUM_ADAPTER_METHOD_COUNT) {
                setUpMethod = HeliumAdapter::class.java.getDeclaredMethod(
                    "setUp",
                    Context::class.java,
                    HashMap::class.java,
                    PartnerAdapterInitListener::class.java
                )

                invalidateMethod = HeliumAdapter::class.java.getDeclaredMethod(
                    "invalidate",
                    Context::class.java,
                    Any::class.java
                )

                loadMethod = HeliumAdapter::class.java.getDeclaredMethod(
                    "load",
                    Context::class.java,
                    Int::class.java,
                    Bid::class.java,
                    PartnerAdLoadRequest::class.java,
                    PartnerAdapterAdListener::class.java
                )

                showMethod = HeliumAdapter::class.java.getDeclaredMethod(
                    "show",
                    Context::class.java,
                    String::class.java,
                    Int::class.java,
                    Any::class.java,
                    PartnerAdapterAdListener::class.java
                )

                readyToShowMethod = HeliumAdapter::class.java.getDeclaredMethod(
                    "readyToShow",
                    Int::class.java,
                    Any::class.java
                )

                setGdprMethod = HeliumAdapter::class.java.getDeclaredMethod(
                    "setGDPR",
                    Boolean::class.java
                )

                setUserConsentMethod = HeliumAdapter::class.java.getDeclaredMethod(
                    "setUserConsent",
                    Boolean::class.java
                )

                setCcpaMethod = HeliumAdapter::class.java.getDeclaredMethod(
                    "setCCPA",
                    Boolean::class.java
                )

                setCoppaMethod = HeliumAdapter::class.java.getDeclaredMethod(
                    "setCOPPA",
                    Boolean::class.java
                )
            }
        } catch (e: NoSuchMethodException) {
        }
        // The fields are assigned after the try. Handles found before a NoSuchMethodException keep
        // their values, and the ones after it stay null.
        this.setUpMethod = setUpMethod
        this.invalidateMethod = invalidateMethod
        this.loadMethod = loadMethod
        this.showMethod = showMethod
        this.readyToShowMethod = readyToShowMethod
        this.setGdprMethod = setGdprMethod
        this.setUserConsentMethod = setUserConsentMethod
        this.setCcpaMethod = setCcpaMethod
        this.setCoppaMethod = setCoppaMethod

        // With a null path no adapter is created and nothing is reported here; setUp reports the
        // missing adapter later.
        if (adapterClassPath != null) {
            try {
                // The class name is HELIUM_PACKAGE, a dot, then adapterClassPath, so the path must
                // be relative to that package. newInstance needs an accessible no-argument
                // constructor.
                val adapterInstance =
                    Class.forName(HELIUM_PACKAGE + '.' + adapterClassPath).newInstance()
                this.partnerAdapter = adapterInstance
                this.partnerAdapterClass = adapterInstance::class.java
            } catch (e: Exception) {
                // Any failure while loading or instantiating the class ends up here.
                // partnerAdapter stays null, so later calls take their no-adapter branches.
                this.partnerProxyListener.onPartnerProxySetupComplete(
                    partner,
                    HeliumAdError("Cannot find " + partner.prettyName + " adapter", 8)
                )
            }
        }
    }

    /**
     * Extracts the partner placement name from the given placement string.
     */
    abstract fun extractPartnerPlacementName(partnerAdPlacement: String): String

    /**
     * Marks the proxy INITIALIZING, then invokes the adapter's setUp with the context, the partner
     * credentials and the init listener. Whether the partner SDK starts is reported later through
     * that listener, not by this method's return.
     */
    open fun setUp() {
        initializationStatus = InitializationStatus.INITIALIZING
        val context: Context? = HeliumSdk.context
        if (partnerAdapter != null && context != null) {
            try {
                setUpMethod?.invoke(
                    partnerAdapter,
                    context,
                    partner.credentials,
                    partnerAdapterInitListener
                )
                // update partner with the version numbers
                partner.version = (partnerAdapter as HeliumAdapter).version
                partner.adapter_version = (partnerAdapter as HeliumAdapter).adapterVersion
            } catch (e: Exception) {
                // When invoke throws an InvocationTargetException, the adapter's own exception is
                // its cause, so the cause's message is recorded. For other exceptions the cause
                // may be null. This path does not change initializationStatus.
                initMetrics?.end = System.currentTimeMillis()
                initMetrics?.duration = initMetrics?.end?.minus(initMetrics?.start ?: 0) ?: 0
                initMetrics?.success = false
                initMetrics?.heliumErrorCode = HeliumErrorCode.PARTNER_ERROR
                initMetrics?.errorMessage = e.cause?.message

                partnerProxyListener.onPartnerProxySetupComplete(
                    partner,
                    HeliumAdError(partner.prettyName + " failed setup due to incorrect SDK integration", 8)
                )
            }
        } else {
            // Reached when there is no adapter or no SDK context; it is recorded as SDK not
            // linked.
            initMetrics?.end = System.currentTimeMillis()
            initMetrics?.duration = initMetrics?.end?.minus(initMetrics?.start ?: 0) ?: 0
            initMetrics?.success = false
            initMetrics?.heliumErrorCode = HeliumErrorCode.PARTNER_SDK_NOT_LINKED
            initMetrics?.errorMessage = partner.prettyName + " failed setup due to incorrect Adapter integration"

            partnerProxyListener.onPartnerProxySetupComplete(
                partner,
                HeliumAdError(partner.prettyName + " failed setup due to incorrect Adapter integration", 8)
            )
        }
    }

    // Invalidates the ad cached for the given bid
    open fun invalidate(bid: Bid) {
        // If getCachedAd finds nothing, the failure is reported through onPartnerProxyShowedAd.
        // Exceptions and a missing adapter are reported through onPartnerProxyLoadedAd instead.
        // getCachedAd may re-key a matching entry to this bid before the adapter is called.
        if (partnerAdapter != null) {
            try {
                val cachedAd = getCachedAd(bid)
                if (cachedAd == null) {
                    partnerProxyListener.onPartnerProxyShowedAd(
                        bid.partnerName,
                        bid.adIdentifier,
                        HeliumAdError(partner.prettyName + " invalidate Error", 11)
                    )
                } else {
                    invalidateMethod?.invoke(
                        partnerAdapter,
                        HeliumSdk.context,
                        cachedAd
                    )
                }
            } catch (e: Exception) {
                partnerProxyListener.onPartnerProxyLoadedAd(
                    bid,
                    null,
                    HeliumAdError(partner.prettyName + " invalidate Error", 8)
                )
            }
        } else {
            partnerProxyListener.onPartnerProxyLoadedAd(
                bid,
                null,
                HeliumAdError(partner.prettyName + " invalidate Error", 8)
            )
        }
    }

    // Invalidates the given partner ad object directly
    open fun invalidate(ad: Any) {
        // Skips the cache and sends the given object straight to the adapter. Exceptions are only
        // logged, and no listener callback runs.
        if (partnerAdapter != null) {
            try {
                invalidateMethod?.invoke(
                    partnerAdapter,
                    HeliumSdk.context,
                    ad
                )
            } catch (e: Exception) {
                LogController.w("Ignoring exception when invalidating ad. $e")
            }
        }
    }

    /**
     * The ad type comes from the bid's identifier. The new listener bound to this bid receives the
     * result later, while this method reports only failures that happen before or during the
     * invoke.
     */
    open fun load(bid: Bid, partnerAdLoadRequest: PartnerAdLoadRequest) {
        val context: Context? = HeliumSdk.context
        if (partnerAdapter != null && context != null) {
            try {
                loadMethod?.invoke(
                    partnerAdapter,
                    context,
                    bid.adIdentifier.adType,
                    bid,
                    partnerAdLoadRequest,
                    createPartnerAdapterAdListener(bid)
                )
            } catch (e: Exception) {
                // The invoke itself failed, so no adapter callback will arrive; this block closes
                // the load metrics and reports the error directly.
                loadMetrics?.apply {
                    end = System.currentTimeMillis()
                    duration = end?.minus(start ?: 0) ?: 0
                    success = false
                    heliumErrorCode = HeliumErrorCode.PARTNER_ERROR
                    errorMessage = e.cause?.message
                }

                partnerProxyListener.onPartnerProxyLoadedAd(
                    bid,
                    null,
                    HeliumAdError(partner.prettyName + " load Error", 8)
                )
            }
        } else {
            // Reached when there is no adapter or no context; the load is recorded as SDK not
            // linked.
            loadMetrics?.apply {
                end = System.currentTimeMillis()
                duration = end?.minus(start ?: 0) ?: 0
                success = false
                heliumErrorCode = HeliumErrorCode.PARTNER_SDK_NOT_LINKED
                errorMessage = partner.prettyName + " load Error"
            }

            partnerProxyListener.onPartnerProxyLoadedAd(
                bid,
                null,
                HeliumAdError(partner.prettyName + " load Error", 8)
            )
        }
    }

    /**
     * Interface for getting bidder dependent values for a prebid request.
     *
     */
    suspend fun updateBidderInfo(adIdentifier: AdIdentifier, metrics: Metrics) {
        // Runs on the IO dispatcher and suspends the caller until the fetch finishes or times out.
        withContext(Dispatchers.IO) {
            val startTime = System.currentTimeMillis()
            // The timeout is prebidFetchTimeoutSeconds converted to milliseconds; for example, 2
            // gives 2000.
            val result = withTimeoutOrNull(AppConfig.prebidFetchTimeoutSeconds * 1000) {
                // Both branches of the try end in assignments, so let yields Unit rather than
                // null. An adapter exception therefore keeps its PARTNER_ERROR code, and the
                // timeout code below is not applied to it.
                partnerAdapter?.let { adapter ->
                    // Grab mutables
                    try {
                        val mutables = (adapter as HeliumAdapter).getBidderMutables(adIdentifier)
                        metrics.end = System.currentTimeMillis()
                        metrics.success = true

                        //update the partner with the fetched values
                        partner.bidderMutables = mutables
                    } catch (e: Exception) {
                        metrics.end = System.currentTimeMillis()
                        metrics.success = false
                        metrics.heliumErrorCode = HeliumErrorCode.PARTNER_ERROR
                        metrics.errorMessage = e.message
                    }
                }
            }

            if (result == null) {
                // timed out, or there was no adapter to ask
                metrics.success = false
                metrics.heliumErrorCode = HeliumErrorCode.PARTNER_SDK_TIMEOUT
                metrics.errorMessage = HeliumErrorCode.PARTNER_SDK_TIMEOUT.message
            }

            // duration in milliseconds
            metrics.duration = System.currentTimeMillis() - startTime
        }
    }

    /**
     * Returns silently when there is no adapter or no context. Otherwise it launches the adapter's
     * preBid and returns without waiting for it.
     */
    open fun preBid(preBidSettings: PreBidSettings) {
        val partnerAdapter = partnerAdapter ?: return
        val context = HeliumSdk.context ?: return

        // A new main-dispatcher scope is created for each call and is not tied to any lifecycle.
        // The handler logs any failure from the launched block, including a failed cast to
        // HeliumAdapter.
        val scope = CoroutineScope(Dispatchers.Main)
        val handler = CoroutineExceptionHandler { _, exception ->
            LogController.w(partner.prettyName + " pre bid failed for " + preBidSettings.partnerName + " placement " + preBidSettings.adIdentifier.placementName + " with error: " + exception)
        }
        scope.launch(handler) {
            (partnerAdapter as HeliumAdapter).preBid(context, preBidSettings)
        }
    }

    /**
     * Uses getCachedAd, so a bid whose ad was cached under another bid with the same placement
     * name and ad type still shows that ad.
     */
    open fun show(bid: Bid) {
        if (partnerAdapter != null) {
            try {
                val ad = getCachedAd(bid)
                val context: Context? = HeliumSdk.context
                if (ad != null && context != null) {
                    showMethod?.invoke(
                        partnerAdapter,
                        context,
                        bid.partnerPlacementName,
                        bid.adIdentifier.adType,
                        ad,
                        createPartnerAdapterAdListener(bid)
                    )
                } else {
                    // No cached ad, or no context, is reported as a show error on the same
                    // callback a real show would use.
                    partnerProxyListener.onPartnerProxyShowedAd(
                        bid.partnerName,
                        bid.adIdentifier,
                        HeliumAdError(partner.prettyName + " show Error", 11)
                    )
                }
            } catch (e: Exception) {
                // The invoke failed, so no adapter show callback will follow; the metrics are
                // closed here.
                showMetrics?.apply {
                    success = false
                    end = System.currentTimeMillis()
                    duration = end?.minus(start ?: 0) ?: 0
                    heliumErrorCode = HeliumErrorCode.PARTNER_SDK_NOT_LINKED
                    errorMessage = e.cause?.message
                }

                partnerProxyListener.onPartnerProxyShowedAd(
                    bid.partnerName,
                    bid.adIdentifier,
                    HeliumAdError(partner.prettyName + " show Error", 8)
                )
            }
        } else {
            // Reached with no adapter; the show is recorded as SDK not linked.
            showMetrics?.apply {
                success = false
                end = System.currentTimeMillis()
                duration = end?.minus(start ?: 0) ?: 0
                heliumErrorCode = HeliumErrorCode.PARTNER_SDK_NOT_LINKED
                errorMessage = partner.prettyName + " show error"
            }

            partnerProxyListener.onPartnerProxyShowedAd(
                bid.partnerName,
                bid.adIdentifier,
                HeliumAdError(partner.prettyName + " show Error", 8)
            )
        }
    }

    abstract fun onBackPressed(): Boolean
    /**
     * Returns false when there is no adapter, no cached ad, a null result from invoke (which
     * includes a null handle), or any exception. A non-Boolean result fails the cast and also
     * returns false. As a side effect, getCachedAd may re-key an entry to this bid.
     */
    open fun readyToShow(bid: Bid): Boolean {
        if (partnerAdapter == null) {
            return false
        }

        val ad = getCachedAd(bid) ?: return false

        return try {
            val ready = readyToShowMethod?.invoke(
                partnerAdapter,
                bid.adIdentifier.adType,
                ad
            )
            ( ready ?: false) as Boolean
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Unset leaves the adapter untouched. Any other value is sent as true only when it equals
     * PrivacySetting.True.value, so every other set value is sent as false.
     */
    open fun setGdpr(gdpr: Int) {
        if (partnerAdapter != null && gdpr != PrivacyController.PrivacySetting.Unset.value) {
            try {
                setGdprMethod?.invoke(
                    partnerAdapter,
                    gdpr == PrivacyController.PrivacySetting.True.value
                )
            } catch (e: Exception) {
            }
        }
    }

    /**
     * A null consent does not reach the adapter, whose parameter is a boolean: invoke throws, and
     * failures are swallowed, so consent changes give no feedback.
     */
    open fun setUserConsent(hasGivenGDPRConsent: Boolean?) {
        if (partnerAdapter != null) {
            try {
                setUserConsentMethod?.invoke(
                    partnerAdapter,
                    hasGivenGDPRConsent
                )
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Forwards through the CCPA handle in the same way as setUserConsent; when the handle is null
     * nothing is sent.
     */
    open fun setCcpa(hasGivenCCPAConsent: Boolean?) {
        if (partnerAdapter != null) {
            try {
                setCcpaMethod?.invoke(
                    partnerAdapter,
                    hasGivenCCPAConsent
                )
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Forwards through the COPPA handle in the same way as setCcpa; exceptions from invoke are
     * dropped.
     */
    open fun setCOPPA(isSubjectToCoppa: Boolean?) {
        if (partnerAdapter != null) {
            try {
                setCoppaMethod?.invoke(
                    partnerAdapter,
                    isSubjectToCoppa
                )
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Implementers must accept onPartnerProxySetupComplete calls from three places: the
     * constructor, setUp, and the adapter's init callback.
     */
    interface PartnerProxyListener {
        fun onPartnerProxyClickedAd(adIdentifier: AdIdentifier, error: HeliumAdError?)
        fun onPartnerProxyClosedAd(adIdentifier: AdIdentifier, error: HeliumAdError?)
        fun onPartnerProxyLoadedAd(bid: Bid, view: View?, error: HeliumAdError?)
        fun onPartnerProxyRecordedImpression(adIdentifier: AdIdentifier, ilrdJson: JSONObject?, error: HeliumAdError?)
        fun onPartnerProxyRewarded(adIdentifier: AdIdentifier, reward: String, bid: Bid, error: HeliumAdError?)
        fun onPartnerProxySetupComplete(partner: Partner, error: HeliumAdError?)
        fun onPartnerProxyShowedAd(partnerName: String, adIdentifier: AdIdentifier, error: HeliumAdError?)
    }

    /**
     * error is null on success. Otherwise its message becomes both the initialization message and
     * the failure text.
     */
    interface PartnerAdapterInitListener {
        fun onAdapterInit(error: Error?)
    }

    /**
     * Implemented once per load or show call by createPartnerAdapterAdListener, which maps each
     * callback to a PartnerProxyListener call for the captured bid.
     */
    interface PartnerAdapterAdListener {
        fun onAdapterLoadedAd(ad: Any?, error: HeliumAdError?)
        fun onAdapterShowedAd(ad: Any?, error: HeliumAdError?)
        fun onAdapterRecordedImpression(ad: Any?, error: HeliumAdError?)
        fun onAdapterClickedAd(ad: Any?, error: HeliumAdError?)
        fun onAdapterClosedAd(ad: Any?, error: HeliumAdError?)
        fun onAdapterRewardedAd(ad: Any?, reward: String, error: HeliumAdError?)
    }

    companion object {
        /**
         * Prefix joined with a dot to adapterClassPath to form the adapter's class name.
         */
        private const val HELIUM_PACKAGE = "com.chartboost.heliumsdk"
        /**
         * Expected number of methods declared on HeliumAdapter; the Method lookups in init run
         * only on an exact match.
         */
        private const val HELIUM_ADAPTER_METHOD_COUNT = 14
    }
}
