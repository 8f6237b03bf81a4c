package com.chartboost.heliumsdk.controllers

import com.chartboost.heliumsdk.domain.PartnerAdapter

/**
 * Internal helper to access the version of the adapter code for Helium.
 */
internal object AdapterVersionGetter {
    /**
     * Single location to access the adapter version.
     * @return A String representation of the adapter version, as Helium understands it.
     */
    @JvmStatic
    internal fun get(adapter: PartnerAdapter): String {
        // Returns whatever the adapter reports; no checks or formatting are applied here.
        return adapter.adapterVersion
    }
}
