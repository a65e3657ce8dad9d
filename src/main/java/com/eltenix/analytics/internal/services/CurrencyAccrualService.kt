/*
 * Keeps per-user currency accrual records in a repository and merges repeated accruals of the same
 * resource into one running amount. Writes go through addCurrencyAccrual, which acts only when the
 * active project allows tracking. Every read loads all stored rows through
 * getCurrencyAccrualEntries and filters them in memory. The active user is read from the state
 * manager on each call, so results follow whichever user is active at that moment.
 */
package com.eltenix.analytics.internal.services

import com.eltenix.analytics.external.analytics.DTDAccrualType
import com.eltenix.analytics.internal.domain.User
import com.eltenix.analytics.internal.logger.Logger
import com.eltenix.analytics.internal.managers.IStateManager
import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.IRepository

import lib.analytics.sdk.core.domain.model.ResourceAmounts
import lib.analytics.sdk.core.domain.model.resources.AccrualResource
import lib.analytics.sdk.core.storage.database.ColumnValue
import lib.analytics.sdk.core.storage.database.DeleteMode
import lib.analytics.sdk.core.storage.database.NumericColumnType
import lib.analytics.sdk.core.storage.database.QueryColumn
import lib.analytics.sdk.core.storage.database.TextColumnType

internal class CurrencyAccrualService(
    private val stateManager: IStateManager,
    private val currencyAccrualRepository: IRepository
) : ICurrencyAccrualService {

    /**
     * Adds the amount to an existing row with the same user, type, source and name, or inserts the
     * resource as a new row.
     */
    override fun addCurrencyAccrual(resource: AccrualResource) {
        val activeUser = stateManager.activeUser
        if (stateManager.activeProject.trackingAvailable) {
            // Set before the insert branch, so a new row is stored under the active user even if
            // the caller left userId unset.
            resource.userId = activeUser.idKey

            val currencyAccrualEntries = getCurrencyAccrualEntries()

            // Only the first matching row is updated.
            currencyAccrualEntries.find {
                it.userId == activeUser.idKey && it.type == resource.type && it.source == resource.source && it.name == resource.name
            }?.let {
                // The stored sign decides the bound: a positive total is checked only against the
                // upper limit, and a zero or negative one only against the lower.
                if (it.amount > 0) {
                    // Example: a stored 2,000,000,000 plus 200,000,000 exceeds the headroom of
                    // 147,483,647, so the amount is clamped to Int.MAX_VALUE and an error is
                    // logged.
                    it.amount = if (resource.amount <= Int.MAX_VALUE - it.amount) {
                        it.amount + resource.amount
                    } else {
                        Logger.error("CA resource: ${resource.name} is overflow")
                        Integer.MAX_VALUE.toLong()
                    }
                } else {
                    // Example: a stored -2,000,000,000 plus -200,000,000 is below the limit of
                    // -147,483,648, so the amount is clamped to Int.MIN_VALUE.
                    it.amount = if (resource.amount >= Int.MIN_VALUE - it.amount) {
                        it.amount + resource.amount
                    } else {
                        Logger.error("CA resource: ${resource.name} is overflow")
                        Integer.MIN_VALUE.toLong()
                    }
                }
                currencyAccrualRepository.update(listOf(EventParam("_id", ColumnValue.LongValue(it.idKey))), it)
                Logger.debug("Update CA resources: $it")
            } ?: run {
                currencyAccrualRepository.insert(resource)
                Logger.debug("Insert CA resources: $resource")
            }
        }
    }

    /**
     * Unlike addCurrencyAccrual, this does not check whether tracking is available.
     */
    override fun isContainsCurrencyAccrual(): Boolean {
        val activeUser = stateManager.activeUser
        val currencyAccrualEntries = getCurrencyAccrualEntries()
        return currencyAccrualEntries.any {
            it.userId == activeUser.idKey
        }
    }

    override val earnedResources: Map<String, ResourceAmounts?>
        get() = collectResources(DTDAccrualType.Earned)

    override val boughtResources: Map<String, ResourceAmounts?>
        get() = collectResources(DTDAccrualType.Bought)

    /**
     * Returns null when the user has no rows.
     */
    override fun getLastCreatedTime(user: User): Long? {
        val currencyAccrualEntries = getCurrencyAccrualEntries()
        return currencyAccrualEntries.filter { it.userId == user.idKey }
            .map { it.timestamp }
            .maxOrNull()
    }

    override fun removeResourcesForActiveUser() {
        val activeUser = stateManager.activeUser
        val currencyAccrualEntries = getCurrencyAccrualEntries().filter { it.userId == activeUser.idKey }
        val params = currencyAccrualEntries.map { EventParam("_id", ColumnValue.LongValue(it.idKey)) }
        currencyAccrualRepository.delete(currencyAccrualEntries, params, DeleteMode.JEST_ONE)
    }

    /**
     * Deletes by user id without reading the rows first.
     */
    override fun removeResources(user: User) {
        val param = EventParam("userId", ColumnValue.LongValue(user.idKey))
        currencyAccrualRepository.deleteByKey(listOf(param), DeleteMode.JEST_ONE)
    }

    override fun removeAllResources() {
        currencyAccrualRepository.deleteAll()
    }

    override fun removeInactiveUsers(users: List<User>) {
        val ids = users.map { EventParam("userId", ColumnValue.LongValue(it.idKey)) }
        // Skipped for an empty list, so the repository is not called.
        if (ids.isNotEmpty()) {
            currencyAccrualRepository.delete(users, ids, DeleteMode.JEST_ONE)
        }
    }

    /**
     * Groups the active user's rows of one type by source, then by name. For example, Earned rows
     * (shop, gold, 5) and (shop, gems, 2) give shop -> {gold: 5, gems: 2}.
     */
    private fun collectResources(type: DTDAccrualType): Map<String, ResourceAmounts> {
        val activeUser = stateManager.activeUser
        val currencyAccrualEntries = getCurrencyAccrualEntries().filter {
            it.userId == activeUser.idKey
        }
        val entriesOfType = currencyAccrualEntries.filter { it.type == type }
        val resources: MutableMap<String, ResourceAmounts> = LinkedHashMap()
        for (resource in entriesOfType) {
            // A later row with the same source and name replaces the earlier amount rather than
            // adding to it.
            if (resources.contains(resource.source)) {
                resources[resource.source]?.amounts?.let {
                    val map = it.toMutableMap()
                    map[resource.name] = resource.amount
                    resources[resource.source] = ResourceAmounts(map)
                }
            } else {
                resources[resource.source] = ResourceAmounts(mapOf(resource.name to resource.amount))
            }
        }
        return resources.toMap()
    }

    /**
     * Reads every row with these seven columns and casts the result; callers do all filtering.
     */
    private fun getCurrencyAccrualEntries(): List<AccrualResource> {
        return currencyAccrualRepository.getAll(
            listOf(
                QueryColumn("_id", NumericColumnType),
                QueryColumn("userId", NumericColumnType),
                QueryColumn("type", NumericColumnType),
                QueryColumn("name", TextColumnType),
                QueryColumn("amount", NumericColumnType),
                QueryColumn("source", TextColumnType),
                QueryColumn("timestamp", NumericColumnType)
            )
        ) as List<AccrualResource>
    }
}
