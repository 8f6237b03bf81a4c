/*
 * Forwards each playback call unchanged to a MediaPlayerController, so callers depend on this
 * wrapper rather than on the controller.
 */
package com.dravodex.sdk.core

import java.io.RandomAccessFile

internal class MediaPlayerWrapper(private val mediaPlayer: MediaPlayerController) {
    fun release() {
        mediaPlayer.release()
    }

    fun setSize(width: Int, height: Int) {
        mediaPlayer.setSize(width, height)
    }

    /**
     * Passes the file and retry count through as given. This class adds no checks, so the
     * controller alone decides how bad input is handled.
     */
    fun setDataSource(accessFile: RandomAccessFile, retryCount: Long) {
        mediaPlayer.setDataSource(accessFile, retryCount)
    }

    fun setLooping(looping: Boolean) {
        mediaPlayer.setLooping(looping)
    }

    fun start() {
        mediaPlayer.start()
    }

    fun pause() {
        mediaPlayer.pause()
    }

    fun stopPlayback() {
        mediaPlayer.stopPlayback()
    }
}
