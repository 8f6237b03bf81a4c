package com.dravodex.sdk.core

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService

/**
 * The SDK's threads: one scheduled executor for timed work and a pool for background work, each
 * made on first use.
 */
internal class ExecutorComponent : ExecutorSource {
    /**
     * A single thread, so scheduled tasks run one at a time in order; the cached pool adds a
     * thread whenever all of its threads are busy.
     */
    private val scheduled by lazy { Executors.newSingleThreadScheduledExecutor() }
    private val background by lazy { Executors.newCachedThreadPool() }

    override fun getScheduledExecutor(): ScheduledExecutorService = scheduled

    override fun getExecutor(): ExecutorService = background
}
