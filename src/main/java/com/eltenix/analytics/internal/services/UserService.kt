/*
 * Reads and changes the active user held by the state manager, writing level and
 * resource-aggregation changes back to the user repository with updateByKey. Activation and user
 * id replacement are handed to the core manager, and the location is held only in this object.
 * Tutorial steps are stored as marks keyed by project idKey and step. getInactiveUsers picks the
 * project's other users for the removal done on config updates.
 */
package com.eltenix.analytics.internal.services

import com.eltenix.analytics.internal.domain.User
import com.eltenix.analytics.internal.managers.IStateManager
import com.eltenix.analytics.internal.storage.IRepository
import com.eltenix.analytics.internal.storage.deleteByUsers
import com.eltenix.analytics.internal.storage.updateByKey
import lib.analytics.sdk.core.domain.model.location.UserLocation
import sdk.core.internal.modules.entities.models.tutorial.TutorialMark

internal class UserService(
    private val stateManager: IStateManager,
    private val userRepository: IRepository,
    private val tutorialMarkRepository: IRepository
) : IUserService {
    // Kept in memory only.
    private var location: UserLocation? = null

    /**
     * The user returned by createOrActivateUser becomes the active one, so every later call here
     * and in the other services works on it.
     */
    override fun activateUser(userId: String) {
        stateManager.activeUser =
            stateManager.coreManager.createOrActivateUser(userId, stateManager.activeProject, false)
    }

    override fun replaceUserId(user: User, userId: String) {
        stateManager.coreManager.replaceUserId(user, userId)
    }

    override fun getActiveUserId() = stateManager.activeUser.userId

    override val isDefaultUser get() = stateManager.activeUser.isDefaultUser

    /**
     * True only when all three backend ids have arrived.
     */
    override fun hasBackendIds() = stateManager.deviceManager.deviceIdentifiers
        .let { it.applicationId != null && it.deviceId != null && it.userId != null }

    override fun getUserLevel() = stateManager.activeUser.level

    override fun setUserLevel(currentLevel: Int) {
        stateManager.activeUser.level = currentLevel
        userRepository.updateByKey(stateManager.activeUser)
    }

    override fun activateLocation(location: UserLocation) {
        this.location = location
    }

    override fun getLocation() = location

    override fun clearLocation() {
        location = null
    }

    /**
     * Reads every mark and matches the current project and step in memory.
     */
    override fun isTutorialStepMarked(step: Int) =
        (tutorialMarkRepository.getAll(TutorialMark.columnsTypes) as List<TutorialMark>)
            .any { it.projectId == stateManager.activeProject.idKey && it.step == step }

    override fun markTutorialStep(step: Int) {
        tutorialMarkRepository.insert(TutorialMark(projectId = stateManager.activeProject.idKey, step = step))
    }

    // The project's users other than the active one.
    override fun getInactiveUsers() = getAllUsers()
        .filter { it.projectId == stateManager.activeProject.idKey && it.idKey != stateManager.activeUser.idKey }

    /**
     * Deletes by the _id column, matching the users' own keys, where the other repositories match
     * a userId column.
     */
    override fun removeInactiveUsers(users: List<User>) = userRepository.deleteByUsers(users, "_id")

    override fun getAllUsers() = stateManager.coreManager.getAllUsers()

    override fun resourceAggregation(isActive: Boolean) {
        stateManager.activeUser.resourceAggregation = isActive
        userRepository.updateByKey(stateManager.activeUser)
    }
}
