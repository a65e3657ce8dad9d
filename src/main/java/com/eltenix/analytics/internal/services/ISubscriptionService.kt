/*
 * Declares a restored-history mark that can be set, reset, queried and checked against a config.
 */
package com.eltenix.analytics.internal.services

import com.eltenix.analytics.internal.backend.ConfigEntry

internal interface ISubscriptionService {
    fun markAsSendRestoredHistory()

    fun resetHistoryMark()

    fun isNeedRestoreHistory(): Boolean

    fun isHistoryNeedReset(config: ConfigEntry): Boolean
}
