/*
 * Builds the SDK's shared components on first use from the Android, executor and application
 * sources passed to the constructor. Each property is a lazy value, so a component is created
 * once, when it is first read, and later reads return the same instance. Reading tracker or
 * session first builds config, which in turn builds network, cache and storage.
 */
package com.dravodex.sdk.core

internal class SdkComponents  constructor(
    androidComponent: AndroidComponent,
    executorComponent: ExecutorSource,
    private val applicationComponent: ApplicationComponent
) :
    SdkComponentsApi {

    override val tracker: SessionTracker by lazy {
        SessionTracker(
            androidComponent.getContext(), executorComponent.getScheduledExecutor(), config
        )
    }

    /**
     * Uses network, cache and storage, which are declared below; the lazy lambda looks them up at
     * first read, not at declaration.
     */
    override val config : ConfigComponent by lazy {
        ConfigComponent(
            androidComponent.getContext(),
            androidComponent.getUiHandler(),
            androidComponent.getApplication(),
            androidComponent.getSharedPreferences(),
            applicationComponent.getSdkConfig(),
            applicationComponent.getClickProvider(),
            applicationComponent.getCCPAProvider(),
            applicationComponent.getGDPRProvider(),
            applicationComponent.getReachability(),
            applicationComponent.getUserIdProvider(),
            applicationComponent.getSdkConfigHardcodedDefaults(),
            applicationComponent.getAdapterRepository(),
            network,
            cache,
            applicationComponent.getSessionInfoProvider(),
            storage
        )
    }
    val session by lazy {
        SessionComponent(
            config, applicationComponent.getBackgroundExecutor(), applicationComponent.getJsonConverter()
        )
    }
    /**
     * Cache, network and session each get the application component's background executor and JSON
     * converter.
     */
    private val cache by lazy {
        CacheComponent(
            applicationComponent.getBackgroundExecutor(),
            applicationComponent.getJsonConverter()
        )
    }
    private val network by lazy {
        NetworkComponent(applicationComponent.getBackgroundExecutor(), applicationComponent.getJsonConverter()
        )
    }
    private val storage by lazy {
        StorageComponent(androidComponent.getContext(), androidComponent.getSharedPreferences())
    }

    /**
     * Passes through to the application component without caching the result here.
     */
    fun getSdkConfig() = applicationComponent.getSdkConfig()

    fun getAdCallbacks() = applicationComponent.getAdCallbacks()



}
