/*
 * Single-method contract for dispatching an ad request and location with an optional response and
 * error.
 */
package com.dravodex.sdk.core

internal interface AdEventHandler {
    fun dispatch(adRequest: AdRequest, location: String, adResponse: AdResponse?, error: AdError?)
}
