/*
 * Shared holder of the active project and user plus the device and core managers.
 */
package com.eltenix.analytics.internal.managers

import com.eltenix.analytics.internal.domain.Project
import com.eltenix.analytics.internal.domain.User

interface IStateManager {
    var activeUser: User
    var activeProject: Project
    val deviceManager: DeviceManager
    val coreManager: CoreManager
}
