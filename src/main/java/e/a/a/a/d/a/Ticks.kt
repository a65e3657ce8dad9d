/*
 * Callable classes, each holding the AnalyticsLogic it acts on. Timer ticks add alive and currency
 * events, refresh the activity time or flush. A report-send action restarts the request timer. A
 * config update clears inactive users' data when needed, resets the subscription history mark,
 * stores the config and restarts every timer.
 */
package e.a.a.a.d.a

import com.eltenix.analytics.internal.backend.ConfigEntry
import e.a.a.a.b.a.AliveEvent
import e.a.a.a.b.a.CurrencyAccrualEvent
import e.a.a.a.b.a.PeopleCardEvent

internal class AliveTimerTick(private val logic: AnalyticsLogic) : () -> Unit {
    override fun invoke() = logic.eventsService.addEvent(AliveEvent())
}

internal class ActivityTimerTick(private val logic: AnalyticsLogic) : () -> Unit {
    override fun invoke() = logic.activityService.updateLastBackgroundTime()
}

internal class CurrencyAccrualTimerTick(private val logic: AnalyticsLogic) : () -> Unit {
    override fun invoke() {
        val resources = logic.currencyResources
        // Nothing is sent when no accrual is pending, and the resources are removed only after the
        // event is added.
        if (!resources.isContainsCurrencyAccrual()) return
        logic.eventsService.addEvent(CurrencyAccrualEvent(resources.earnedResources, resources.boughtResources))
        resources.removeResourcesForActiveUser()
    }
}

internal class RequestTimerTick(private val logic: AnalyticsLogic) : () -> Unit {
    override fun invoke() = logic.sendBufferedEvents()
}

internal class FullStackAction(private val logic: AnalyticsLogic) : () -> Unit {
    override fun invoke() = logic.sendBufferedEvents()
}

internal class ReportSendAction(private val logic: AnalyticsLogic) : () -> Unit {
    override fun invoke() = logic.timerService.resetRequestTimer()
}

internal class SdkConfigUpdateAction(private val logic: AnalyticsLogic) : (ConfigEntry) -> Unit {
    override fun invoke(config: ConfigEntry) {
        // Must run before applyConfig, since the check compares the stored config with the new
        // one. The users are fetched once, the same list goes to every service, and the user rows
        // are removed last.
        if (logic.projectService.checkIfNeedRemoveUsersData(config)) {
            val users = logic.userLogic.getInactiveUsers()
            logic.eventsService.removeInactiveUsers(users)
            logic.reportService.removeInactiveUsers(users)
            logic.cardService.removeInactiveUsers(users)
            logic.levelResources.removeInactiveUsers(users)
            logic.currencyResources.removeInactiveUsers(users)
            logic.userLogic.removeInactiveUsers(users)
        }
        if (logic.subscriptionService.isHistoryNeedReset(config)) logic.subscriptionService.resetHistoryMark()
        logic.projectService.applyConfig(config)
        logic.timerService.resetTimers()
    }
}

internal class ClearedCardAction(private val logic: AnalyticsLogic) : () -> Unit {
    override fun invoke() {
        logic.eventsService.addEvent(PeopleCardEvent(emptyMap(), cleared = true))
        logic.cardService.unmarkCleared()
    }
}
