package com.chartboost.heliumsdk.controllers

import com.chartboost.heliumsdk.domain.PartnerAdapter

/**
 * Internal helper to access the partner SDK version.
 */
internal object PartnerSdkVersionGetter {
    /**
     * Single location to access the partner SDK version.
     * @return A String representation of the partner SDK version, as Helium understands it.
     */
    @JvmStatic
    internal fun get(adapter: PartnerAdapter): String {
        // Returns whatever the adapter reports; no checks or formatting are applied here.
        return adapter.partnerSdkVersion
    }
}
