/*
 * Creates or reactivates the project and users, swaps a user's id and resets backend ids;
 * StateManager points onSdkConfigUpdate at DeviceManager.updateBackendIds.
 */
package com.eltenix.analytics.internal.managers

import com.eltenix.analytics.internal.domain.Project
import com.eltenix.analytics.internal.domain.User

interface ICoreService {
    var onSdkConfigUpdate: ((Long?, Long?, Long?) -> Unit)?
    fun createOrActivateProject(): Project
    fun createOrActivateUser(userId: String, project: Project, setByDefault: Boolean): User
    fun createOrActivateDefaultUser(userId: String, project: Project): User
    fun replaceUserId(user: User, userId: String): User
    fun resetBackendIdentifiers()
}
