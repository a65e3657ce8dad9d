/*
 * Sets up the active project and user at construction: the project is created or activated first,
 * its data migrated, the id callback hooked, and only then is the user chosen.
 */
package com.eltenix.analytics.internal.managers

import com.eltenix.analytics.internal.domain.Project
import com.eltenix.analytics.internal.domain.User
import com.eltenix.analytics.internal.migrator.IMigration

class StateManager(
    override val deviceManager: DeviceManager,
    override val coreManager: CoreManager,
    userId: String?,
    migration: IMigration
) : IStateManager {
    override var activeProject: Project = coreManager.createOrActivateProject()
    override var activeUser: User

    init {
        migration.migrateData(activeProject)
        // A change of the active user clears the backend ids.
        coreManager.onSdkConfigUpdate = deviceManager::updateBackendIds
        // Without a userId the device uuid is used and the user is made the default one.
        activeUser = coreManager.createOrActivateUser(userId ?: deviceManager.uuid, activeProject, userId == null)
    }
}
