/*
 * Wires the collaborators for one ad type from the app ID and signature, the Android, application,
 * executor and render components, and optional settings. Each collaborator is a lazy property,
 * built on first access and then reused for the life of this instance. Because of this,
 * declaration order does not matter: adEventHandler can reference impressionTracker, which is
 * declared after it. createAdContext forces construction of the cached collaborators it needs. It
 * bundles them with fresh lookups on the other components into a new AdContext on every call.
 */
package com.dravodex.sdk.core

import com.dravodex.sdk.SdkSettings

/**
 * Ad-specific dependency provider
 */
internal class AdSdkComponent(
    val appId: String,
    val appSignature: String,
    val androidComponent: AndroidComponent,
    val applicationComponent: ApplicationComponent,
    val executorComponent: ExecutorSource,
    val adTypeTraits: AdTypeTraits,
    val renderComponent: RenderComponent,
    val settings: SdkSettings?
) {
    val adTypeHandler by lazy { AdTypeHandler(adTypeTraits.adType, applicationComponent.adUnitRepository()) }
    val adViewFactory by lazy { AdViewFactory(renderComponent.templateProxy()) }
    val adVisibilityChecker by lazy { AdVisibilityChecker(applicationComponent.networkService()) }
    /**
     * Exposed only through the AdEventHandler interface. The AdRenderer shares the same
     * impressionTracker instance that createAdContext passes alongside it.
     */
    val adEventHandler: AdEventHandler by lazy { AdRenderer(applicationComponent.adUnitRepository(), applicationComponent.eventTracker(), impressionTracker, androidComponent.getContext(), adTypeTraits, settings) }

    val impressionTracker by lazy { ImpressionTracker(applicationComponent.fileCache(), androidComponent.getContext()) }
    val adPresenter: AdPresenter by lazy { AdShowController(adTypeTraits, applicationComponent.networkService(), renderEngine, applicationComponent.requestBodyBuilder()) }
    val adLoader by lazy { AdLoader(executorComponent.getExecutor(), applicationComponent.requestBodyBuilder(), applicationComponent.getSdkConfig(), androidComponent.getContext()) }
    /**
     * Typed as RenderEngine. The same AdSession instance goes to adPresenter and to every
     * AdContext built here.
     */
    val renderEngine: RenderEngine by lazy {
        AdSession(androidComponent.getUiHandler(), appId, appSignature, applicationComponent.identity(), applicationComponent.getSdkConfig(),
                applicationComponent.getReachability(), androidComponent.getSharedPreferences(), applicationComponent.eventTracker(), applicationComponent.sessionTracker(), applicationComponent.timeSource(),
                applicationComponent.mediation(), settings)
    }

    fun createAdContext(): AdContext =
        AdContext(
            androidComponent.getUiHandler(), adTypeTraits,
            executorComponent.getExecutor(), applicationComponent.networkService(), applicationComponent.requestBodyBuilder(), applicationComponent.getSdkConfig(),
            renderEngine, applicationComponent.getReachability(), androidComponent.getSharedPreferences(), applicationComponent.eventTracker(),
            androidComponent.getContext(), renderComponent.templateLoader(), adLoader, renderComponent.templateProxy(), adVisibilityChecker,
            impressionTracker, adViewFactory, adEventHandler, adPresenter, settings, adTypeHandler
        )
}
