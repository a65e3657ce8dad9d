/*
 * Stores analytics events per user and signals when a user's stored events reach the configured
 * batch size. Both addEvent overloads lead into storeEvent. It drops the event when tracking is
 * off or all events are excluded, inserts it, then rereads all rows to count that user's events
 * before it may call onFullStackAction.
 */
package com.eltenix.analytics.internal.services

import com.eltenix.analytics.internal.domain.EventObject
import com.eltenix.analytics.internal.domain.Project
import com.eltenix.analytics.internal.domain.User
import com.eltenix.analytics.internal.logger.Logger
import com.eltenix.analytics.internal.managers.IStateManager
import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.IRepository
import com.eltenix.analytics.internal.validator.Validator

import lib.analytics.sdk.core.domain.model.AnalyticsEvent
import lib.analytics.sdk.core.storage.database.ColumnValue
import lib.analytics.sdk.core.storage.database.DeleteMode

internal class EventsService(
        val stateManager: IStateManager,
        private val eventRepository: IRepository)
    : IEventsService {

    /**
     * Called after an insert once the user's event count reaches countForRequest; when null,
     * nothing is notified.
     */
    override var onFullStackAction: (() -> Unit)? = null

    override fun addEvent(event: AnalyticsEvent) {
        storeEvent(event, stateManager.activeUser)
    }

    override fun addEvent(event: AnalyticsEvent, forUser: User) {
        storeEvent(event, forUser)
    }

    override fun removeAllEvents() {
        eventRepository.deleteAll()
    }

    override fun removeInactiveUsers(users: List<User>) {
        val ids = users.map { EventParam("userId", ColumnValue.LongValue(it.idKey)) }
        if (ids.isNotEmpty()) {
            eventRepository.delete(users, ids, DeleteMode.JEST_ONE)
        }
    }

    private fun storeEvent(event: AnalyticsEvent, user: User) {
        val project: Project = stateManager.activeProject
        if (!project.trackingAvailable) {
            Logger.debug("Event [${event.code}] not created. Tracking is Disabled")
            return
        }

        //If all events excluded we must stop
        if (Validator.isAllExcluded(project.configuration.exclude?.all)) {
            return
        }

        val eventEntry = EventObject(0, user.idKey, event.code, event.json)
        eventEntry.userId = user.idKey

        eventRepository.insert(eventEntry)
        Logger.info("Create new a event: $event")

        // Reloads every event row and counts in memory, so the count includes the row just
        // inserted.
        val userEventEntries = getEventsEntries().filter { it.userId == user.idKey }

        // The check is >=, so with countForRequest 10 the callback fires on the tenth event and
        // again on each later one until rows are removed.
        if (userEventEntries.size >= project.configuration.countForRequest) {
            onFullStackAction?.let { it() }
        }
    }

    private fun getEventsEntries(): List<EventObject> {
        return eventRepository.getAll(EventObject.columnsTypes) as List<EventObject>
    }
}
