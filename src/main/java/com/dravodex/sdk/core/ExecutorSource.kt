/*
 * Supplies a scheduled executor and a plain executor service for background work.
 */
package com.dravodex.sdk.core

import java.util.concurrent.ExecutorService
import java.util.concurrent.ScheduledExecutorService

internal interface ExecutorSource {
    fun getScheduledExecutor(): ScheduledExecutorService
    fun getExecutor(): ExecutorService
}
