/*
 * Holds the server-tuned settings and converts them to and from JSON so Project can store them as
 * text. fromJson starts from a default instance and overrides only the keys present, so toJson
 * followed by fromJson gives back equal values, and an empty object gives all defaults.
 */
package com.eltenix.analytics.internal.backend

import org.json.JSONObject

/**
 * all is null when the exclude object has no all key.
 */
class Exclude(val all: Boolean?)

// The defaults hold until the server has answered.
class ConfigEntry(
    val countForRequest: Int = 40,
    val userCounting: Boolean = true,
    val exclude: Exclude? = null,
    val paramsCount: Int = 200,
    val sessionTimeout: Long = 60_000,
    val aliveInterval: Long = 60_000,
    val requestInterval: Long = 30_000,
    val activityInterval: Long = 5_000,
    val currencyAccrualInterval: Long = 60_000,
    val resetSubscriptionHistory: Boolean = false
) {
    /**
     * exclude is left out when null, and its all key when all is null, which fromJson reads back
     * the same way.
     */
    fun toJson(): JSONObject = JSONObject()
        .put("countForRequest", countForRequest)
        .put("userCounting", userCounting)
        .putOpt("exclude", exclude?.let { JSONObject().putOpt("all", it.all) })
        .put("paramsCount", paramsCount)
        .put("sessionTimeout", sessionTimeout)
        .put("aliveInterval", aliveInterval)
        .put("requestInterval", requestInterval)
        .put("activityInterval", activityInterval)
        .put("currencyAccrualInterval", currencyAccrualInterval)
        .put("resetSubscriptionHistory", resetSubscriptionHistory)

    companion object {
        // For example, {"sessionTimeout": 120000} yields sessionTimeout 120000 with every other
        // field at its default; ActivityService compares sessionTimeout with millisecond gaps.
        fun fromJson(json: JSONObject): ConfigEntry {
            val defaults = ConfigEntry()
            return ConfigEntry(
                json.optInt("countForRequest", defaults.countForRequest),
                json.optBoolean("userCounting", defaults.userCounting),
                json.optJSONObject("exclude")?.let { Exclude(if (it.has("all")) it.getBoolean("all") else null) },
                json.optInt("paramsCount", defaults.paramsCount),
                json.optLong("sessionTimeout", defaults.sessionTimeout),
                json.optLong("aliveInterval", defaults.aliveInterval),
                json.optLong("requestInterval", defaults.requestInterval),
                json.optLong("activityInterval", defaults.activityInterval),
                json.optLong("currencyAccrualInterval", defaults.currencyAccrualInterval),
                json.optBoolean("resetSubscriptionHistory", defaults.resetSubscriptionHistory)
            )
        }
    }
}
