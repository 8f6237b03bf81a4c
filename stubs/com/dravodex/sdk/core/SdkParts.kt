/*
 * Stand-ins for the SDK-wide parts that SdkComponents builds (session tracking, config, session,
 * cache, network, storage), which this project does not have: each holds what it is given.
 */
package com.dravodex.sdk.core

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import java.util.concurrent.ExecutorService
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.atomic.AtomicReference

internal class SessionTracker(val context: Context, val executor: ScheduledExecutorService, val config: ConfigComponent)

internal class ConfigComponent(
    val context: Context,
    val handler: Handler,
    val application: Application,
    val sharedPreferences: SharedPreferences,
    val sdkConfig: AtomicReference<SdkConfig>,
    val clickProvider: ClickProvider,
    val ccpaProvider: CCPAProvider,
    val gdprProvider: GDPRProvider,
    val reachability: Reachability,
    val userIdProvider: UserIdProvider,
    val sdkConfigHardcodedDefaults: SdkConfig,
    val adapterRepository: AdapterRepository,
    val network: NetworkComponent,
    val cache: CacheComponent,
    val sessionInfoProvider: SessionInfoProvider,
    val storage: StorageComponent
)

internal class SessionComponent(val config: ConfigComponent, val executor: ExecutorService, val jsonConverter: JsonConverter)

internal class CacheComponent(val executor: ExecutorService, val jsonConverter: JsonConverter)

internal class NetworkComponent(val executor: ExecutorService, val jsonConverter: JsonConverter)

internal class StorageComponent(val context: Context, val sharedPreferences: SharedPreferences)
