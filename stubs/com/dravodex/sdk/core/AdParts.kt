/*
 * Stand-ins for the per-ad parts of the ad SDK (loading, showing, rendering, session, impression
 * tracking), which this project does not have: each holds what it is given. AdContext is the
 * object AdSdkComponent fills with them; AdRenderer keeps the events dispatched to it.
 */
package com.dravodex.sdk.core

import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import com.dravodex.sdk.SdkSettings
import java.util.concurrent.ExecutorService
import java.util.concurrent.atomic.AtomicReference

class AdTypeTraits(val adType: String)

interface AdHelper

internal class AdComponent(val context: Context) : AdHelper

internal class AdRequest
internal class AdResponse
internal class AdError

internal interface AdPresenter
internal interface RenderEngine

internal class AdTypeHandler(val adType: String, val adUnitRepository: AdUnitRepository)

internal class AdViewFactory(val templateProxy: TemplateProxy)

internal class AdVisibilityChecker(val networkService: NetworkService)

internal class ImpressionTracker(val fileCache: FileCache, val context: Context)

internal class AdLoader(
    val executor: ExecutorService,
    val requestBodyBuilder: RequestBodyBuilder,
    val sdkConfig: AtomicReference<SdkConfig>,
    val context: Context
)

internal class AdShowController(
    val adTypeTraits: AdTypeTraits,
    val networkService: NetworkService,
    val renderEngine: RenderEngine,
    val requestBodyBuilder: RequestBodyBuilder
) : AdPresenter

internal class AdSession(
    val handler: Handler,
    val appId: String,
    val appSignature: String,
    val identity: Identity,
    val sdkConfig: AtomicReference<SdkConfig>,
    val reachability: Reachability,
    val sharedPreferences: SharedPreferences,
    val eventTracker: EventTracker,
    val sessionTracker: SessionTracker,
    val timeSource: TimeSource,
    val mediation: Mediation,
    val settings: SdkSettings?
) : RenderEngine

internal class AdRenderer(
    val adUnitRepository: AdUnitRepository,
    val eventTracker: EventTracker,
    val impressionTracker: ImpressionTracker,
    val context: Context,
    val adTypeTraits: AdTypeTraits,
    val settings: SdkSettings?
) : AdEventHandler {
    val dispatched = mutableListOf<List<Any?>>()

    override fun dispatch(adRequest: AdRequest, location: String, adResponse: AdResponse?, error: AdError?) {
        dispatched.add(listOf(adRequest, location, adResponse, error))
    }
}

class AdContext internal constructor(
    internal val uiHandler: Handler,
    internal val adTypeTraits: AdTypeTraits,
    internal val backgroundExecutor: ExecutorService,
    internal val networkService: NetworkService,
    internal val requestBodyBuilder: RequestBodyBuilder,
    internal val sdkConfig: AtomicReference<SdkConfig>,
    internal val renderEngine: RenderEngine,
    internal val reachability: Reachability,
    internal val sharedPreferences: SharedPreferences,
    internal val eventTracker: EventTracker,
    internal val context: Context,
    internal val templateLoader: TemplateLoader,
    internal val adLoader: AdLoader,
    internal val templateProxy: TemplateProxy,
    internal val adVisibilityChecker: AdVisibilityChecker,
    internal val impressionTracker: ImpressionTracker,
    internal val adViewFactory: AdViewFactory,
    internal val adEventHandler: AdEventHandler,
    internal val adPresenter: AdPresenter,
    internal val settings: SdkSettings?,
    internal val adTypeHandler: AdTypeHandler
)
