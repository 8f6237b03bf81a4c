package com.dravodex.sdk.core

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper

/**
 * The Android parts the SDK runs on: the app's context, a handler on the main thread and the
 * SDK's own preferences file.
 */
internal class AndroidComponent(private val context: Context) {
    /**
     * Made on first use; whatever it runs goes to the main thread.
     */
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    fun getContext(): Context = context

    /**
     * Throws ClassCastException if the application context is not an Application.
     */
    fun getApplication(): Application = context.applicationContext as Application

    fun getUiHandler(): Handler = mainHandler

    /**
     * The same name opens the same file on every call; MODE_PRIVATE keeps it to this app.
     */
    fun getSharedPreferences(): SharedPreferences =
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    companion object {
        const val PREFERENCES_NAME = "com.dravodex.sdk"
    }
}
