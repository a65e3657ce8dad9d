/*
 * Talks to the analytics server over HTTP: each call posts a JSON object to a path under the
 * address and turns the answer into a result. All methods go through post, which blocks the
 * calling thread with 10-second connect and read timeouts, so callers must keep them off the
 * Android main thread. A failed or non-200 request comes back as null, false, Unverified or a null
 * time, not as an exception.
 */
package com.eltenix.analytics.internal.backend

import com.eltenix.analytics.external.anticheat.DTDVerifyResponse
import com.eltenix.analytics.internal.domain.DeviceIdentifiers
import com.eltenix.analytics.internal.logger.Logger
import lib.analytics.sdk.core.anticheat.receipt.PurchaseReceipt
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

class Backend(private val address: String) {
    companion object {
        // The analytics server that CoreFactory's backend talks to.
        var serverAddress = "https://api.eltenix.com"
    }

    // Answers {"config": {...}, "applicationId", "deviceId", "userId"}.
    fun requestConfig(applicationKey: String, identifiers: DeviceIdentifiers, userId: String): JSONObject? =
        post("/config", JSONObject()
            .put("applicationKey", applicationKey)
            .put("uuid", identifiers.uuid)
            .put("userId", userId)
            .putOpt("applicationId", identifiers.applicationId)
            .putOpt("deviceId", identifiers.deviceId)
            .putOpt("backendUserId", identifiers.userId))

    /**
     * True only on a 200 answer; report must be JSON object text, or JSONObject throws before any
     * request is made.
     */
    fun sendReport(report: String): Boolean = post("/report", JSONObject(report)) != null

    /**
     * The answer must carry a boolean valid field; any failed request gives Unverified.
     */
    fun verifyReceipt(receipt: PurchaseReceipt): DTDVerifyResponse =
        post("/receipt", JSONObject().put("receipt", receipt.receipt).put("signature", receipt.signature))
            ?.let { if (it.getBoolean("valid")) DTDVerifyResponse.Valid else DTDVerifyResponse.Invalid }
            ?: DTDVerifyResponse.Unverified

    fun serverTime(): Long? = post("/time", JSONObject())?.getLong("time")

    // Null when the server cannot be reached or does not answer 200.
    private fun post(path: String, body: JSONObject): JSONObject? = try {
        val connection = URL(address + path).openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.connectTimeout = 10_000
        connection.readTimeout = 10_000
        connection.setRequestProperty("Content-Type", "application/json")
        connection.outputStream.use { it.write(body.toString().toByteArray()) }
        if (connection.responseCode == HttpURLConnection.HTTP_OK)
            // Only IOException is turned into null; an answer body that is not a JSON object
            // throws JSONException to the caller.
            JSONObject(connection.inputStream.bufferedReader().use { it.readText() })
        else null
    } catch (error: IOException) {
        Logger.error("Request $path failed", error)
        null
    }
}
