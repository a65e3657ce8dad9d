/*
 * Declares project-wide state: tracking and initialization flags, device information, config
 * application and purchase-list handling.
 */
package com.eltenix.analytics.internal.services

import com.eltenix.analytics.internal.backend.ConfigEntry
import com.eltenix.analytics.internal.domain.DeviceIdentifiers

import lib.analytics.sdk.core.domain.model.DeviceInfo
import lib.analytics.sdk.core.domain.model.purchases.PurchaseItem

import org.json.JSONObject

internal interface IProjectService {
    fun setTrackingAvailable(status: Boolean)
    fun getTrackingAvailable(): Boolean
    var isInitialized: Boolean
    var isRefererSent: Boolean
    val isUserCounting: Boolean
    fun paramsCount(): Int
    /**
     * Paired with markCurrencyPayment to record which order ids have been marked.
     */
    fun isCurrencyPaymentMarked(orderId: String): Boolean
    fun markCurrencyPayment(orderId: String)
    fun getSDKVersion(): String
    val deviceInfo: DeviceInfo
    val deviceIdentifiers: DeviceIdentifiers
    val obfuscatedAccountId: String
    fun applyConfig(config: ConfigEntry)
    fun checkIfNeedRemoveUsersData(config: ConfigEntry): Boolean
    /**
     * Takes JSON objects and returns purchase items; both lists allow null elements.
     */
    fun getActualPurchaseList(list: List<JSONObject?>): List<PurchaseItem?>
}
