package com.chartboost.heliumsdk.domain

/**
 * A mediated ad network as the SDK knows it: its name, the credentials its SDK is set up with, and
 * what its adapter reports back (versions, bidder constants, per-request bidder values).
 */
class Partner(val prettyName: String, val credentials: HashMap<String, Any>) {
    val bidderConstants: MutableMap<String, String> = HashMap()
    var version: String? = null
    var adapter_version: String? = null
    /**
     * Null until set; typed read-only, so an update replaces the whole map.
     */
    var bidderMutables: Map<String, String>? = null
}
