/*
 * Stand-in for the ad SDK's application graph, which this project does not have: one plain
 * object for each service the component wiring hands on, made once and handed out as asked.
 * The SDK config reference, the callbacks, the background executor and the session tracker are
 * the ones the wiring shares.
 */
package com.dravodex.sdk.core

import java.util.concurrent.ExecutorService
import java.util.concurrent.atomic.AtomicReference

internal class AdUnitRepository
internal class NetworkService
internal class FileCache
internal class RequestBodyBuilder
internal class Identity
internal class Reachability
internal class TimeSource
internal class Mediation
internal class ClickProvider
internal class CCPAProvider
internal class GDPRProvider
internal class UserIdProvider
internal class AdapterRepository
internal class SessionInfoProvider
internal class JsonConverter
internal class TemplateProxy
internal class TemplateLoader

class AdCallbacks

internal class ApplicationComponent(
    private val executorSource: ExecutorSource,
    private val sessionTrackerSource: () -> SessionTracker
) {
    private val sdkConfig = AtomicReference<SdkConfig>(SdkConfig.Default())
    private val adCallbacks = AdCallbacks()
    private val eventTracker = EventTracker()
    private val adUnitRepository = AdUnitRepository()
    private val networkService = NetworkService()
    private val fileCache = FileCache()
    private val requestBodyBuilder = RequestBodyBuilder()
    private val identity = Identity()
    private val reachability = Reachability()
    private val timeSource = TimeSource()
    private val mediation = Mediation()
    private val clickProvider = ClickProvider()
    private val ccpaProvider = CCPAProvider()
    private val gdprProvider = GDPRProvider()
    private val userIdProvider = UserIdProvider()
    private val adapterRepository = AdapterRepository()
    private val sessionInfoProvider = SessionInfoProvider()
    private val jsonConverter = JsonConverter()

    fun getSdkConfig() = sdkConfig
    fun getAdCallbacks() = adCallbacks
    fun eventTracker() = eventTracker
    fun sessionTracker() = sessionTrackerSource()
    fun getBackgroundExecutor(): ExecutorService = executorSource.getExecutor()
    fun getSdkConfigHardcodedDefaults(): SdkConfig = SdkConfig.Default()
    fun adUnitRepository() = adUnitRepository
    fun networkService() = networkService
    fun fileCache() = fileCache
    fun requestBodyBuilder() = requestBodyBuilder
    fun identity() = identity
    fun getReachability() = reachability
    fun timeSource() = timeSource
    fun mediation() = mediation
    fun getClickProvider() = clickProvider
    fun getCCPAProvider() = ccpaProvider
    fun getGDPRProvider() = gdprProvider
    fun getUserIdProvider() = userIdProvider
    fun getAdapterRepository() = adapterRepository
    fun getSessionInfoProvider() = sessionInfoProvider
    fun getJsonConverter() = jsonConverter
}

internal class RenderComponent {
    private val templateProxy = TemplateProxy()
    private val templateLoader = TemplateLoader()

    fun templateProxy() = templateProxy
    fun templateLoader() = templateLoader
}

internal data class ErrorEvent(val name: String, val message: String, val adType: String, val location: String)

/**
 * Keeps the events it is given; the SDK's tracking server is not part of this project.
 */
internal class EventTracker {
    companion object {
        val events = mutableListOf<ErrorEvent>()

        fun track(event: ErrorEvent) {
            events.add(event)
        }
    }
}
