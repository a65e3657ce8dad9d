/*
 * Keeps the active project's flags and configuration, reading them through the state manager and
 * writing each change straight back with updateByKey, so the stored row matches the in-memory
 * project after every setter. Payment marks live in their own repository, keyed by project idKey
 * and orderId. markCurrencyPayment adds a mark, isCurrencyPaymentMarked scans for one, and
 * getActualPurchaseList uses that scan to drop purchases already handled. Device data and the
 * hashed account id are read fresh through the state manager on each access.
 */
package com.eltenix.analytics.internal.services

import com.eltenix.analytics.internal.backend.ConfigEntry
import com.eltenix.analytics.internal.domain.DeviceIdentifiers
import com.eltenix.analytics.internal.managers.IStateManager
import com.eltenix.analytics.internal.storage.IRepository
import com.eltenix.analytics.internal.storage.updateByKey
import helpers.common.extensions.strings.hashing.signAsMD5
import lib.analytics.sdk.core.domain.model.DeviceInfo
import lib.analytics.sdk.core.domain.model.purchases.PurchaseItem
import org.json.JSONObject
import sdk.core.internal.modules.entities.models.payment.PaymentMark

internal class ProjectService(
    private val stateManager: IStateManager,
    private val projectRepository: IRepository,
    private val paymentMarkRepository: IRepository
) : IProjectService {
    /**
     * A getter, not a stored value: each use reads stateManager.activeProject again, so after the
     * active project changes, later reads and writes go to the new one.
     */
    private val project get() = stateManager.activeProject

    override fun setTrackingAvailable(status: Boolean) {
        project.trackingAvailable = status
        projectRepository.updateByKey(project)
    }

    override fun getTrackingAvailable() = project.trackingAvailable

    override var isInitialized: Boolean
        get() = project.isInitialized
        set(value) {
            project.isInitialized = value
            projectRepository.updateByKey(project)
        }

    override var isRefererSent: Boolean
        get() = project.isRefererSent
        set(value) {
            project.isRefererSent = value
            projectRepository.updateByKey(project)
        }

    override val isUserCounting get() = project.configuration.userCounting

    override fun paramsCount() = project.configuration.paramsCount

    /**
     * Loads every mark and filters in memory, so the cost grows with the table. A mark counts only
     * when it carries the current project's idKey.
     */
    override fun isCurrencyPaymentMarked(orderId: String) =
        (paymentMarkRepository.getAll(PaymentMark.columnsTypes) as List<PaymentMark>)
            .any { it.projectId == project.idKey && it.orderId == orderId }

    override fun markCurrencyPayment(orderId: String) {
        paymentMarkRepository.insert(PaymentMark(projectId = project.idKey, orderId = orderId))
    }

    override fun getSDKVersion() = "2.1.0"

    override val deviceInfo: DeviceInfo
        get() = stateManager.deviceManager.deviceInfo

    override val deviceIdentifiers: DeviceIdentifiers
        get() = stateManager.deviceManager.deviceIdentifiers

    /**
     * MD5 of the active user's userId as 32 lowercase hex characters; the same userId always gives
     * the same string.
     */
    override val obfuscatedAccountId: String
        get() = stateManager.activeUser.userId.signAsMD5()

    /**
     * Replaces the whole configuration. checkIfNeedRemoveUsersData must be asked before this,
     * since it compares the new config against the one held here.
     */
    override fun applyConfig(config: ConfigEntry) {
        project.configuration = config
        projectRepository.updateByKey(project)
    }

    // True when the new config switches user counting off.
    override fun checkIfNeedRemoveUsersData(config: ConfigEntry) =
        project.configuration.userCounting && !config.userCounting

    // The purchases whose orderId is not marked yet.
    override fun getActualPurchaseList(list: List<JSONObject?>): List<PurchaseItem?> =
        list.filterNotNull()
            .map { PurchaseItem(it.getString("orderId"), it.toString()) }
            .filter { !isCurrencyPaymentMarked(it.orderId) }
}
