/*
 * Builds one ad object of type T by gathering shared services from the SdkContainer singleton and
 * passing them to a caller-supplied constructor function. Every service except the SdkConfig
 * reference is resolved eagerly in property initializers, in declaration order, so the container
 * must be ready when the factory is created. build() asks get for the constructor on every call.
 */
package com.dravodex.sdk.core

import android.os.Handler
import com.dravodex.sdk.SdkSettings
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.atomic.AtomicReference

class AdFactory<T>(adTypeTraits: AdTypeTraits,
                   private val get: () -> ((AdContext, Handler, AtomicReference<SdkConfig>, ScheduledExecutorService, AdHelper, AdCallbacks) -> T),
                   settings: SdkSettings?) {
    /**
     * Declared first because the initializers below call getConfig(). Moved lower, it would still
     * be null when they run.
     */
    private val configLazy: Lazy<SdkContainer> = lazy {
        return@lazy SdkContainer.instance
    }

    private val adContext =
        AdSdkComponent(
                getConfig().appId,
                getConfig().appSignature,
                getConfig().androidComponent(),
                getConfig().applicationComponent(),
                getConfig().executorComponent(),
                adTypeTraits,
                getConfig().renderComponent(),
                settings
        ).createAdContext()

    private val handler = getConfig().androidComponent().getUiHandler()

    /**
     * Resolved on the first getAtomicReference() call, which happens inside build(), not at
     * construction.
     */
    private val referenceLazy: Lazy<AtomicReference<SdkConfig>> = lazy {
        getConfig().sdkComponent().getSdkConfig()
    }

    private val executor = getConfig().executorComponent().getScheduledExecutor()

    private val adCallbacks = getConfig().sdkComponent().getAdCallbacks()

    private val helper = AdComponentProvider(getConfig().androidComponent()).adComponent

    fun build(): T {
        return get.invoke()(adContext, handler, getAtomicReference(), executor, helper, adCallbacks)
    }

    fun getConfig(): SdkContainer {
        return configLazy.value
    }

    fun getAtomicReference(): AtomicReference<SdkConfig> {
        return referenceLazy.value
    }
}
