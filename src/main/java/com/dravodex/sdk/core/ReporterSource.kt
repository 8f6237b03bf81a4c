/*
 * Exposes an EventTracker to components that report events.
 */
package com.dravodex.sdk.core

internal interface ReporterSource {
    fun getReporter(): EventTracker
}
