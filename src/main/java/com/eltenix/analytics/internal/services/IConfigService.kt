/*
 * A config fetch plus callbacks for the new ConfigEntry and the three backend ids.
 */
package com.eltenix.analytics.internal.services

import com.eltenix.analytics.internal.backend.ConfigEntry

internal interface IConfigService {
    var onSdkConfigUpdate: ((ConfigEntry) -> Unit)?
    var onSdkBackendIdentifierUpdate: ((Long?, Long?, Long?) -> Unit)?
    fun requestConfig()
}
