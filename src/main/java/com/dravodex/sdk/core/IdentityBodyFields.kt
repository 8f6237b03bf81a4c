/*
 * Holds tracking state and optional device identifiers; every field defaults to unknown or null.
 */
package com.dravodex.sdk.core

internal data class IdentityBodyFields(
    val trackingState: TrackingState = TrackingState.TRACKING_UNKNOWN,
    val identifiers: String? = null,
    val uuid: String? = null,
    val gaid: String? = null,
    val setId: String? = null,
    val setIdScope: Int? = null
)
