/*
 * Keeps device identity in SharedPreferences: a locally made uuid, the three ids the backend
 * assigns, and the first start time used for DeviceInfo. Each read builds its value from the
 * stored entries, creating the uuid and the first start time on first access, and updateBackendIds
 * replaces the backend ids in one edit.
 */
package com.eltenix.analytics.internal.managers

import android.content.SharedPreferences
import com.eltenix.analytics.internal.core.Platform
import com.eltenix.analytics.internal.domain.DeviceIdentifiers
import lib.analytics.sdk.core.domain.model.DeviceInfo
import java.util.UUID

class DeviceManager(
    private val platform: Platform,
    private val identifiersStorage: SharedPreferences,
    private val uuidStorage: SharedPreferences,
    private val toolsStorage: SharedPreferences
) {
    // Made on the first start and kept.
    val uuid: String
        get() = uuidStorage.getString("uuid", null)
            ?: UUID.randomUUID().toString().also { uuidStorage.edit().putString("uuid", it).apply() }

    val deviceIdentifiers: DeviceIdentifiers
        get() = DeviceIdentifiers(uuid, backendId("applicationId"), backendId("deviceId"), backendId("userId"))

    val deviceInfo: DeviceInfo
        get() {
            if (!toolsStorage.contains("firstStartTime"))
                toolsStorage.edit().putLong("firstStartTime", System.currentTimeMillis()).apply()
            return platform.deviceInfo(toolsStorage.getLong("firstStartTime", 0))
        }

    fun updateBackendIds(applicationId: Long?, deviceId: Long?, userId: Long?) {
        val editor = identifiersStorage.edit()
        // A null id removes its key, so backendId later reports it as null rather than 0.
        mapOf("applicationId" to applicationId, "deviceId" to deviceId, "userId" to userId).forEach { (name, id) ->
            if (id == null) editor.remove(name) else editor.putLong(name, id)
        }
        editor.apply()
    }

    /**
     * contains is checked first because a stored 0 could not otherwise be told apart from the
     * default.
     */
    private fun backendId(name: String) =
        if (identifiersStorage.contains(name)) identifiersStorage.getLong(name, 0) else null
}
