/*
 * Lazily creates one AdComponent from the Android context on first access, then reuses it.
 */
package com.dravodex.sdk.core

/**
 * Ad dependency provider
 */
internal class AdComponentProvider(val androidComponent: AndroidComponent) {
    val adComponent: AdComponent by lazy { AdComponent(androidComponent.getContext()) }
}
