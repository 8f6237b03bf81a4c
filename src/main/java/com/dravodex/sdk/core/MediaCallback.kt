package com.dravodex.sdk.core

/**
 * Receives state changes from the media player.
 */
internal interface MediaCallback {
    /**
     * Called as playback progresses.
     *
     * @param duration The duration of the video.
     */
    fun onProgress(duration: Int)

    /**
     * Called when playback is complete.
     */
    fun onComplete()

    /**
     * Called when a seek happens.
     */
    fun onSeek(position: Int)

    /**
     * Called when an error occurs.
     */
    fun onError(error: String)

    /**
     * Called when the media is ready.
     */
    fun onReady()
}
