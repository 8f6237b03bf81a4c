/*
 * Gives access to a SessionTracker and a ConfigComponent.
 */
package com.dravodex.sdk.core

internal interface SdkComponentsApi {
    val tracker: SessionTracker
    val config: ConfigComponent
}
