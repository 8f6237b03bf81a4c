/*
 * The tracking states; TRACKING_UNKNOWN is the only value defined.
 */
package com.dravodex.sdk.core

internal enum class TrackingState {
    TRACKING_UNKNOWN
}
