/*
 * Turns analytics events into JSON report strings and sends them through the backend, storing
 * whatever cannot be sent so a later call can retry it. Flash events skip the event table and go
 * out at once. Buffered events are grouped by user key, written as reports and removed from the
 * event table, and then every stored report is tried. onReportSendAction fires only when at least
 * one report was accepted.
 */
package com.eltenix.analytics.internal.services

import com.eltenix.analytics.internal.backend.Backend
import com.eltenix.analytics.internal.domain.EventObject
import com.eltenix.analytics.internal.domain.Report
import com.eltenix.analytics.internal.domain.User
import com.eltenix.analytics.internal.logger.Logger
import com.eltenix.analytics.internal.managers.IStateManager
import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.IRepository
import com.eltenix.analytics.internal.storage.deleteByUsers
import lib.analytics.sdk.core.domain.model.AnalyticsEvent
import lib.analytics.sdk.core.storage.database.ColumnValue
import lib.analytics.sdk.core.storage.database.DeleteMode
import org.json.JSONArray
import org.json.JSONObject

internal class ReportService(
    private val stateManager: IStateManager,
    private val reportRepository: IRepository,
    private val eventRepository: IRepository,
    private val backend: Backend
) : IReportService {
    override var onReportSendAction: (() -> Unit)? = null

    // Sent at once; kept as a report when the send fails.
    override fun sendFlashEvent(event: AnalyticsEvent) {
        val report = buildReport(stateManager.activeUser.idKey, listOf(event))
        if (!backend.sendReport(report)) {
            reportRepository.insert(Report(userId = stateManager.activeUser.idKey, report = report))
        }
    }

    /**
     * The stored events become one report per user. Every stored report is sent, and those sent
     * are deleted; the rest wait for the next call.
     */
    override fun sendBufferedEvents() {
        val events = eventRepository.getAll(EventObject.columnsTypes) as List<EventObject>
        events.groupBy { it.userId }.forEach { (userKey, userEvents) ->
            reportRepository.insert(Report(userId = userKey, report = buildReport(userKey, userEvents)))
        }
        // Runs after every report insert, so events leave the event table only once their report
        // rows exist.
        eventRepository.delete(events, events.map { EventParam("_id", ColumnValue.LongValue(it.idKey)) }, DeleteMode.JEST_ONE)

        // Includes reports left from earlier failed calls and from sendFlashEvent. The filter
        // calls sendReport on each one, so with three stored reports and the second refused, sent
        // holds the first and third, and the second stays for the next call.
        val sent = (reportRepository.getAll(Report.columnsTypes) as List<Report>).filter { backend.sendReport(it.report) }
        if (sent.isNotEmpty()) {
            reportRepository.delete(sent, sent.map { EventParam("_id", ColumnValue.LongValue(it.idKey)) }, DeleteMode.JEST_ONE)
            Logger.info("Sent ${sent.size} reports")
            onReportSendAction?.invoke()
        }
    }

    /**
     * Removes the reports whose userId column matches an inactive user's idKey; an empty list
     * deletes nothing.
     */
    override fun removeInactiveUsers(users: List<User>) = reportRepository.deleteByUsers(users, "userId")

    override fun removeAllReports() {
        reportRepository.deleteAll()
    }

    /**
     * The userId field carries the user's own userId string, found among all users by idKey. If no
     * user has that key it is null, and JSONObject.put with null leaves the key out.
     */
    private fun buildReport(userKey: Long, events: List<AnalyticsEvent>): String {
        val identifiers = stateManager.deviceManager.deviceIdentifiers
        return JSONObject()
            .put("applicationKey", stateManager.activeProject.applicationKey)
            .put("uuid", identifiers.uuid)
            .put("userId", stateManager.coreManager.getAllUsers().find { it.idKey == userKey }?.userId)
            .put("events", JSONArray(events.map { JSONObject().put("code", it.code).put("data", JSONObject(it.json)) }))
            .toString()
    }
}
