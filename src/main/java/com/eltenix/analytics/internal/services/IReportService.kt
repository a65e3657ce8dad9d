/*
 * Declares sending of single and buffered events, removal of reports, and a callback for after a
 * report is sent.
 */
package com.eltenix.analytics.internal.services

import com.eltenix.analytics.internal.domain.User

import lib.analytics.sdk.core.domain.model.AnalyticsEvent

internal interface IReportService {
    fun sendFlashEvent(event: AnalyticsEvent)

    fun sendBufferedEvents()

    fun removeInactiveUsers(users: List<User>)

    fun removeAllReports()

    var onReportSendAction: (() -> Unit)?
}
