/*
 * Stand-in for the ad SDK's video player controller, which this project does not have (the
 * device plays the video): it holds the state each call gives it.
 */
package com.dravodex.sdk.core

import java.io.RandomAccessFile

internal class MediaPlayerController {
    var source: RandomAccessFile? = null
    var retryCount = 0L
    var width = 0
    var height = 0
    var loops = false
    var playing = false
    var released = false

    fun release() {
        playing = false
        released = true
    }

    fun setSize(width: Int, height: Int) {
        this.width = width
        this.height = height
    }

    fun setDataSource(accessFile: RandomAccessFile, retryCount: Long) {
        source = accessFile
        this.retryCount = retryCount
    }

    fun setLooping(looping: Boolean) {
        loops = looping
    }

    fun start() {
        playing = true
    }

    fun pause() {
        playing = false
    }

    fun stopPlayback() {
        playing = false
    }
}
