/*
 * Keeps per-user level resource totals in one table, one row per name and user holding spent,
 * earned and bought amounts. Reads load every row and filter in memory by the active user's idKey,
 * and the three amount getters turn that into a name-to-amount map.
 */
package com.eltenix.analytics.internal.services

import com.eltenix.analytics.internal.domain.User
import com.eltenix.analytics.internal.managers.IStateManager
import com.eltenix.analytics.internal.storage.IRepository
import com.eltenix.analytics.internal.storage.deleteByUsers
import com.eltenix.analytics.internal.storage.updateByKey
import lib.analytics.sdk.core.domain.model.ResourceAmounts
import lib.analytics.sdk.core.domain.model.resources.LevelResource

internal class LevelResourceService(
    private val stateManager: IStateManager,
    private val levelResourceRepository: IRepository
) : ILevelResourceService {

    override fun clearLevelResources() = removeResourcesForActiveUser()

    // Merged by name for the active user while its resource aggregation is on.
    override fun addLevelResource(resource: LevelResource) {
        val activeUser = stateManager.activeUser
        if (!stateManager.activeProject.trackingAvailable || !activeUser.resourceAggregation) return
        // Tagged with the active user's key so the read filter finds it later.
        resource.userId = activeUser.idKey
        // An existing row with the same name is summed into, so spent 5 plus a new 3 stores 8;
        // otherwise the resource is inserted as a new row.
        getActiveUserEntries().find { it.name == resource.name }?.let {
            it.spent += resource.spent
            it.earned += resource.earned
            it.bought += resource.bought
            levelResourceRepository.updateByKey(it)
        } ?: levelResourceRepository.insert(resource)
    }

    override val spendResources: ResourceAmounts
        get() = collect { it.spent }

    override val earnedResources: ResourceAmounts
        get() = collect { it.earned }

    override val boughtResources: ResourceAmounts
        get() = collect { it.bought }

    override fun removeResourcesForActiveUser() = removeInactiveUsers(listOf(stateManager.activeUser))

    override fun removeAllResources() {
        // Deletes the rows of every user, not only the active one.
        levelResourceRepository.deleteAll()
    }

    /**
     * Matches rows through their userId column.
     */
    override fun removeInactiveUsers(users: List<User>) = levelResourceRepository.deleteByUsers(users, "userId")

    private fun collect(amount: (LevelResource) -> Long) =
        ResourceAmounts(getActiveUserEntries().associate { it.name to amount(it) })

    private fun getActiveUserEntries() =
        (levelResourceRepository.getAll(LevelResource.columnsTypes) as List<LevelResource>)
            .filter { it.userId == stateManager.activeUser.idKey }
}
