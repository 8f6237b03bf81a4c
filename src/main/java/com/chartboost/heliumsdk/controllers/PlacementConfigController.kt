/*
 * Fetches placement settings from the server and falls back to the copy stored in shared
 * preferences when the server yields nothing. get() starts the flow on an IO coroutine:
 * getServerConfig suspends until the network callback answers, decideConfig chooses a config, and
 * handleConfigRetrieved loads its refresh rates into PlacementConfig. The chosen config is saved
 * only after parsing succeeds. One constant serves as both the preferences file name and the key
 * of the stored entry.
 */
package com.chartboost.heliumsdk.controllers

import android.content.Context
import android.content.SharedPreferences
import com.chartboost.heliumsdk.ad.HeliumAdError
import com.chartboost.heliumsdk.domain.PlacementConfig
import com.chartboost.heliumsdk.domain.requests.HeliumRequest
import com.chartboost.heliumsdk.domain.requests.PlacementRequest
import com.chartboost.heliumsdk.infrastructure.NetworkController
import com.chartboost.heliumsdk.utils.LogController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class PlacementConfigController(context: Context, private val networkController: NetworkController) {

    private val sharedPreferences: SharedPreferences = context.getSharedPreferences(
        HELIUM_PLACEMENTS_IDENTIFIER, Context.MODE_PRIVATE)

    /**
     * Decide whether to use server config or local config
     */
    private fun decideConfig(server: JSONObject, local: JSONObject): JSONObject {
        // An empty object, which is what a failed request resumes with, selects the local copy: a
        // server reply of {} has length 0, so local wins.
        return if (server.length() > 0) server else local
    }

    private fun getLocalConfig(): JSONObject {
        // With nothing stored yet, "{}" parses to an empty object, and parse then finds no
        // placements and adds nothing.
        return JSONObject(sharedPreferences.getString(HELIUM_PLACEMENTS_IDENTIFIER, null) ?: "{}")
    }

    /**
     * Get server config
     */
    private suspend fun getServerConfig(controller: NetworkController): JSONObject {
        return suspendCoroutine { continuation ->
            controller.postRequest(PlacementRequest(object:
                HeliumRequest.HeliumRequestResponseCallback {
                override fun onFailure(
                    request: HeliumRequest,
                    error: HeliumAdError,
                    responseHeaders: Map<String, List<String>>
                ) {
                    LogController.e(error.message)
                    // Resuming with an empty object instead of throwing keeps get() running and
                    // lets decideConfig fall back to the local copy.
                    continuation.resume(JSONObject())
                }

                override fun onSuccess(
                    request: HeliumRequest,
                    response: JSONObject,
                    responseHeaders: Map<String, List<String>>
                ) {
                    continuation.resume(response)
                }
            }))
        }
    }

    /**
     * execute the decided config
     */
    private fun handleConfigRetrieved(config: JSONObject) {
        // parse the parameters, and configure refresh times; a config that fails to parse is not saved
        try {
            parse(config)
        } catch (exception: Exception) {
            // Placements parsed before the failing entry have already been added to
            // PlacementConfig, but the stored config stays as it was.
            return
        }

        // Save it locally
        save(config)
    }

    private fun parse(config: JSONObject) {
        // Parse and save refresh rates
        config.optJSONArray(PLACEMENTS_JSON_KEY)?.let {
            for (i in 0 until it.length()) {
                // A non-object entry throws ClassCastException, and a missing placement name
                // throws JSONException from getString; either one ends the parse.
                val placement: JSONObject = it.get(i) as JSONObject
                val name: String = placement.getString(HELIUM_PLACEMENT_JSON_KEY)
                // optInt yields 0 when the key is missing or not numeric, so such a placement gets
                // a refresh time of 0.
                val refreshRateSeconds: Int = placement.optInt(AUTO_REFRESH_RATE_KEY)
                PlacementConfig.addRefreshTime(name, refreshRateSeconds)
            }
        }
    }

    private fun save(config: JSONObject) {
        with(sharedPreferences.edit()) {
            putString(HELIUM_PLACEMENTS_IDENTIFIER, config.toString())
            // apply commits the edit to memory at once and writes it to disk in the background.
            apply()
        }
    }

    fun get() {
        // Each call starts its own fetch, so overlapping calls each parse and save their result,
        // and the last save wins.
        CoroutineScope(Dispatchers.IO).launch {
            handleConfigRetrieved(
                decideConfig(
                    getServerConfig(networkController),
                    getLocalConfig()
                )
            )
        }
    }

    companion object {
        private const val HELIUM_PLACEMENTS_IDENTIFIER = "HELIUM_PLACEMENTS_IDENTIFIER"
        private const val PLACEMENTS_JSON_KEY = "placements"
        private const val HELIUM_PLACEMENT_JSON_KEY = "helium_placement"
        private const val AUTO_REFRESH_RATE_KEY = "auto_refresh_rate"
    }
}
