/*
 * Fetches the server config for the active project, user and device, stores the returned backend
 * ids, then hands the parsed config and the ids to the callbacks in that order.
 */
package com.eltenix.analytics.internal.services

import com.eltenix.analytics.internal.backend.Backend
import com.eltenix.analytics.internal.backend.ConfigEntry
import com.eltenix.analytics.internal.managers.IStateManager

internal class ConfigService(
    private val stateManager: IStateManager,
    private val backend: Backend
) : IConfigService {
    override var onSdkConfigUpdate: ((ConfigEntry) -> Unit)? = null
    override var onSdkBackendIdentifierUpdate: ((Long?, Long?, Long?) -> Unit)? = null

    // Without an answer the current config and ids stay.
    override fun requestConfig() {
        val deviceManager = stateManager.deviceManager
        val answer = backend.requestConfig(
            stateManager.activeProject.applicationKey,
            deviceManager.deviceIdentifiers,
            stateManager.activeUser.userId
        ) ?: return
        // optLong gives 0 for a missing id, so such an id is stored as 0 rather than removed.
        val applicationId = answer.optLong("applicationId")
        val deviceId = answer.optLong("deviceId")
        val userId = answer.optLong("userId")
        deviceManager.updateBackendIds(applicationId, deviceId, userId)
        // A missing config object throws here, after the ids are already stored.
        onSdkConfigUpdate?.invoke(ConfigEntry.fromJson(answer.getJSONObject("config")))
        onSdkBackendIdentifierUpdate?.invoke(applicationId, deviceId, userId)
    }
}
