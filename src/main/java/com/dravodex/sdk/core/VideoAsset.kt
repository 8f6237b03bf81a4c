/*
 * Describes one cached video: source url, file name, local location, creation time and size.
 */
package com.dravodex.sdk.core

import java.io.File

internal data class VideoAsset(
    val url: String,
    val filename: String,
    val localFile: File?,
    val directory: File?,
    val creationDate: Long = System.currentTimeMillis(),
    val queueFilePath: String = "",
    var expectedFileSize: Long = 0
)
