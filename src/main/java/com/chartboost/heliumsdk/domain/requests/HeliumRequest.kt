package com.chartboost.heliumsdk.domain.requests

import com.chartboost.heliumsdk.ad.HeliumAdError
import org.json.JSONObject

/**
 * A JSON request to the mediation server, posted by NetworkController to the path; the callback, if
 * any, hears the answer.
 */
open class HeliumRequest(
    val path: String,
    val body: String,
    val callback: HeliumRequestResponseCallback?
) {
    /**
     * Both methods run on NetworkController's request thread, not the main thread. Headers are
     * empty when the request fails before a response.
     */
    interface HeliumRequestResponseCallback {
        fun onFailure(request: HeliumRequest, error: HeliumAdError, responseHeaders: Map<String, List<String>>)
        fun onSuccess(request: HeliumRequest, response: JSONObject, responseHeaders: Map<String, List<String>>)
    }
}
