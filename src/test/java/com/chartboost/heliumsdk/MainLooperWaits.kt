package com.chartboost.heliumsdk

import android.os.Looper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf

/**
 * Runs the block off the test thread (Robolectric's main thread), which meanwhile runs what the block
 * posts to Dispatchers.Main; returns the block's result or throws its exception.
 */
fun <T> whileMainLooperRuns(block: suspend CoroutineScope.() -> T): T {
    // Dispatchers.Default keeps the block off the test thread, which must stay free to idle the
    // main looper.
    val result = CoroutineScope(Dispatchers.Default).async(block = block)
    while (!result.isCompleted) {
        shadowOf(Looper.getMainLooper()).idle()
        // Pauses between idles so the loop does not spin while the block works.
        Thread.sleep(5)
    }
    // The result is already complete, so await returns at once, rethrowing the block's exception
    // if it failed.
    return runBlocking { result.await() }
}

/** Waits up to five seconds for the condition, as the SDK's requests run on threads of their own. */
fun waitFor(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 5000
    while (!condition()) {
        // Throws IllegalStateException once five seconds have passed.
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(10)
    }
}
