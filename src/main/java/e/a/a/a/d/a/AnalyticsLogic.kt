/*
 * Drives the analytics session. Foreground starts a session and the timers; background records
 * engagement, stops the timers and flushes; a flush sends any people card change before the
 * buffered reports. Each lifecycle step first checks the tracking flag stored on the project, so
 * with tracking off these steps start and send nothing. The services come from the factory and are
 * exposed so the tick and action classes can call them.
 */
package e.a.a.a.d.a

import android.content.Context
import com.eltenix.analytics.internal.core.ServicesFactory
import com.eltenix.analytics.internal.queue.QueueManager
import com.eltenix.analytics.internal.services.IProjectService
import e.a.a.a.b.a.PeopleCardEvent
import e.a.a.a.b.a.SessionStartEvent
import e.a.a.a.b.a.UserEngagementEvent
import e.a.a.a.d.d.AnalyticsBroadcaster

/**
 * Reads and writes the flag through the project service, so each set is also stored.
 */
internal class TrackingState(private val projectService: IProjectService) {
    var trackingAvailable: Boolean
        get() = projectService.getTrackingAvailable()
        set(value) = projectService.setTrackingAvailable(value)
}

internal class AnalyticsLogic(servicesFactory: ServicesFactory, context: Context) {
    val timerService = servicesFactory.timerService
    val eventsService = servicesFactory.eventsService
    val configService = servicesFactory.configService
    val reportService = servicesFactory.reportService
    val cardService = servicesFactory.peopleService
    val levelResources = servicesFactory.levelResourceService
    val currencyResources = servicesFactory.currencyAccrualService
    val userLogic = servicesFactory.userService
    val projectService = servicesFactory.projectService
    val activityService = servicesFactory.activityService
    val subscriptionService = servicesFactory.subscriptionService
    val trackingState = TrackingState(projectService)
    var broadcaster: AnalyticsBroadcaster? = null

    fun setLevel(level: Int) = userLogic.setUserLevel(level)

    // The config is asked for once the queued start-up has wired every callback.
    fun start() {
        onForeground()
        QueueManager.runIncoming { configService.requestConfig() }
    }

    fun onForeground() {
        if (!trackingState.trackingAvailable) return
        // A SessionStartEvent is added only when startActivity reports a new session.
        if (activityService.startActivity()) eventsService.addEvent(SessionStartEvent(activityService.sessionId))
        timerService.startTimers()
    }

    fun onBackground() {
        if (!trackingState.trackingAvailable) return
        // The engagement event needs the length returned by stopActivity; a null length adds no
        // event.
        activityService.stopActivity()?.let { eventsService.addEvent(UserEngagementEvent(activityService.sessionId, it)) }
        timerService.stopTimers()
        sendBufferedEvents()
    }

    // A changed people card goes out first, as an event of its own.
    fun sendBufferedEvents() {
        if (cardService.isNeedToSend()) {
            // The parameters are taken before the card is unmarked and cleaned, and the event is
            // added before reportService.sendBufferedEvents runs.
            val parameters = cardService.getParameters(true)
            cardService.unmarkUpdated()
            eventsService.addEvent(PeopleCardEvent(parameters))
            cardService.removeNulls()
        }
        reportService.sendBufferedEvents()
    }
}
