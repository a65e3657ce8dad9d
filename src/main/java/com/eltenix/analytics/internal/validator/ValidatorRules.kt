/*
 * Checks initialization input, logging each problem and then either rejecting the key or setting
 * the bad configuration field to null.
 */
package com.eltenix.analytics.internal.validator

import com.eltenix.analytics.external.analytics.DTDAnalyticsConfiguration
import com.eltenix.analytics.internal.logger.Logger

internal object ValidatorRules {
    /**
     * Returns null for an empty or whitespace-only key, and otherwise returns the key unchanged.
     */
    fun validateInitializeKey(key: String): String? {
        if (key.isBlank()) {
            Logger.error("In the Initialize method an error has occurred: appKey is blank")
            return null
        }
        return key
    }

    // A blank userId and a level below 1 are dropped.
    fun validateInitialize(config: DTDAnalyticsConfiguration): DTDAnalyticsConfiguration {
        if (config.userId?.isBlank() == true) {
            Logger.warning("In the Initialize method userId is blank and is ignored")
            config.userId = null
        }
        // A null level counts as 1 and passes, while 0 or -3 is set to null.
        if ((config.currentLevel ?: 1) < 1) {
            Logger.warning("In the Initialize method currentLevel ${config.currentLevel} is below 1 and is ignored")
            config.currentLevel = null
        }
        return config
    }
}
