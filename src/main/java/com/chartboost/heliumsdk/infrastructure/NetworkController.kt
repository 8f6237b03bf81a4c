/*
 * Posts JSON bodies to the mediation server and hands each answer to the request's callback,
 * either as a parsed JSONObject or as a HeliumAdError. The server address is read once per
 * controller from the asset's ServerUrl property, and each request's path is appended to it. Each
 * postRequest call starts its own daemon thread, so the callbacks never run on the caller's
 * thread.
 */
package com.chartboost.heliumsdk.infrastructure

import android.content.Context
import com.chartboost.heliumsdk.ad.HeliumAdError
import com.chartboost.heliumsdk.domain.requests.HeliumRequest
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.Properties
import kotlin.concurrent.thread
import org.json.JSONObject

/**
 * Posts requests to the mediation server, whose address is the setting ServerUrl of the app's
 * assets/app_constants.properties. Each request runs on a thread of its own; its callback hears the
 * answer there.
 */
class NetworkController(private val context: Context) {

    /**
     * Read on first use, which happens inside the worker's try block, so an asset that cannot be
     * opened is reported through onFailure.
     */
    private val serverUrl: String by lazy {
        Properties().apply { context.assets.open(SETTINGS_ASSET).use { load(it) } }.getProperty(SERVER_URL_KEY)
    }

    fun postRequest(request: HeliumRequest) {
        thread(isDaemon = true) {
            var headers: Map<String, List<String>> = emptyMap()
            // Stays 0 when no HTTP answer arrives (for example a bad URL or a connection error),
            // and the error then carries code 0.
            var status = 0
            val response = try {
                val connection = URL(serverUrl + request.path).openConnection() as HttpURLConnection
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json")
                connection.outputStream.use { it.write(request.body.toByteArray()) }
                status = connection.responseCode
                // HttpURLConnection lists the status line under a null key, and filtering it out
                // keeps every key in the map non-null for the callback.
                headers = connection.headerFields.filterKeys { key: String? -> key != null }
                // A non-2xx answer such as 404 becomes a failure with code 404, and the headers
                // read just before are passed along.
                if (status !in 200..299) throw IOException("HTTP $status")
                JSONObject(connection.inputStream.bufferedReader().use { it.readText() })
            } catch (e: Exception) {
                // The message is prefixed with the path, for example "/helium/v1/placements: HTTP
                // 500". With a null callback the outcome is dropped.
                request.callback?.onFailure(request, HeliumAdError("${request.path}: ${e.message}", status), headers)
                return@thread
            }
            // Called outside the try block, so an exception thrown by onSuccess is never reported
            // as an onFailure.
            request.callback?.onSuccess(request, response, headers)
        }
    }

    companion object {
        private const val SETTINGS_ASSET = "app_constants.properties"
        private const val SERVER_URL_KEY = "ServerUrl"
    }
}
