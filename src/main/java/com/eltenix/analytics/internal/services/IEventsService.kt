/*
 * Declares adding stored events and removing them for all users or for inactive users.
 */
package com.eltenix.analytics.internal.services

import com.eltenix.analytics.internal.domain.User

import lib.analytics.sdk.core.domain.model.AnalyticsEvent

internal interface IEventsService {
    fun addEvent(event: AnalyticsEvent)

    fun addEvent(event: AnalyticsEvent, forUser: User)

    fun removeAllEvents()

    fun removeInactiveUsers(users: List<User>)

    /**
     * Callback for when a user's stored events reach the batch size.
     */
    var onFullStackAction: (() -> Unit)?
}
