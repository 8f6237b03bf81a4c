/*
 * Holds one process-wide user agent string and refreshes it from the platform. Lookup failures are
 * reported to EventTracker.
 */
package com.dravodex.sdk.core

import android.content.Context
import android.webkit.WebSettings

internal object UserAgentHolder {
    /**
     * getUserAgent returns this placeholder until updateUserAgent stores a non-null value.
     */
    private var userAgent = "Invalid user-agent value"

    fun getUserAgent(): String = userAgent

    // The WebView default user agent takes precedence over the "http.agent" system property.
    fun updateUserAgent(context: Context) {
        var agent: String? = ""
        try {
            agent = System.getProperty("http.agent")
        } catch (e: Exception) {
            reportError(e.toString())
        }

        try {
            agent = WebSettings.getDefaultUserAgent(context)
        } catch (e: Exception) {
            reportError(e.toString())
        }

        // A null agent keeps the previous value. Otherwise the result of the last lookup that did
        // not throw is stored.
        agent?.let {
            userAgent = it
        }
    }

    fun reportError(message: String) {
        // Catches tracker exceptions so that reporting can't throw out of updateUserAgent.
        try {
            EventTracker.track(ErrorEvent("user_agent_update_error", message, "", ""))
        } catch (e: Exception) {
        }
    }
}
