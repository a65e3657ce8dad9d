/*
 * Tracks, per active project, whether restored subscription history has been sent, using the
 * presence of a SubscriptionMark row as the flag. Inserting a mark makes isNeedRestoreHistory
 * false. resetHistoryMark deletes the project's marks so it turns true again, which the config
 * update does when resetSubscriptionHistory is set.
 */
package com.eltenix.analytics.internal.services

import com.eltenix.analytics.internal.backend.ConfigEntry
import com.eltenix.analytics.internal.managers.IStateManager
import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.IRepository
import lib.analytics.sdk.core.storage.database.ColumnValue
import lib.analytics.sdk.core.storage.database.DeleteMode
import sdk.core.internal.modules.entities.models.subscription.SubscriptionMark

internal class SubscriptionService(
    private val stateManager: IStateManager,
    private val subscriptionRepository: IRepository
) : ISubscriptionService {
    /**
     * Rebuilt on each use, so it always names the current active project.
     */
    private val projectParam get() = EventParam("projectId", ColumnValue.LongValue(stateManager.activeProject.idKey))

    override fun markAsSendRestoredHistory() {
        subscriptionRepository.insert(SubscriptionMark(projectId = stateManager.activeProject.idKey))
    }

    override fun resetHistoryMark() {
        subscriptionRepository.deleteByKey(listOf(projectParam), DeleteMode.JEST_ONE)
    }

    override fun isNeedRestoreHistory() = subscriptionRepository.get(projectParam) == null

    override fun isHistoryNeedReset(config: ConfigEntry) = config.resetSubscriptionHistory
}
