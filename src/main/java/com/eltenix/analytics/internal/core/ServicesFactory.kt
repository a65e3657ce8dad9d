/*
 * Builds the SDK's services from one StateManager and one ICoreFactory, with a single cached
 * instance per process. Each service is a lazy property, built on first access from the shared
 * state manager and the storages or backend that coreFactory supplies. Several services share one
 * store: eventStorage is used by events and reports; projectStorage by anti-cheat and project;
 * userStorage by activity and user; backend by anti-cheat, config and report. In PUBLICATION mode,
 * threads that first read a property at the same time may each run its constructor, but only one
 * result is stored and every later reader sees that same result.
 */
package com.eltenix.analytics.internal.core

import com.eltenix.analytics.internal.managers.StateManager
import com.eltenix.analytics.internal.services.ActivityService
import com.eltenix.analytics.internal.services.AntiCheatService
import com.eltenix.analytics.internal.services.ConfigService
import com.eltenix.analytics.internal.services.CurrencyAccrualService
import com.eltenix.analytics.internal.services.EventsService
import com.eltenix.analytics.internal.services.IActivityService
import com.eltenix.analytics.internal.services.IAntiCheatService
import com.eltenix.analytics.internal.services.IConfigService
import com.eltenix.analytics.internal.services.ICurrencyAccrualService
import com.eltenix.analytics.internal.services.IEventsService
import com.eltenix.analytics.internal.services.ILevelResourceService
import com.eltenix.analytics.internal.services.IPeopleService
import com.eltenix.analytics.internal.services.IProjectService
import com.eltenix.analytics.internal.services.IReportService
import com.eltenix.analytics.internal.services.ISubscriptionService
import com.eltenix.analytics.internal.services.ITimerService
import com.eltenix.analytics.internal.services.IUserService
import com.eltenix.analytics.internal.services.LevelResourceService
import com.eltenix.analytics.internal.services.PeopleService
import com.eltenix.analytics.internal.services.ProjectService
import com.eltenix.analytics.internal.services.ReportService
import com.eltenix.analytics.internal.services.SubscriptionService
import com.eltenix.analytics.internal.services.TimerService
import com.eltenix.analytics.internal.services.UserService

internal class ServicesFactory private constructor(
    private val stateManager: StateManager,
    private val coreFactory: ICoreFactory
) {
    companion object {
        /**
         * Stays null until the first getInstance call and is never cleared here.
         */
        private var instance: ServicesFactory? = null

        // The first created factory is reused; later arguments are ignored.
        fun getInstance(
            stateManager: StateManager,
            coreFactory: ICoreFactory
        ): ServicesFactory =
            instance ?: ServicesFactory(stateManager, coreFactory).also { instance = it }
    }

    /**
     * Built only when first read, so services that are never used never touch their storage.
     */
    val peopleService: IPeopleService by lazy(LazyThreadSafetyMode.PUBLICATION) {
        PeopleService(stateManager, coreFactory.peopleCardStorage)
    }

    val antiCheatService: IAntiCheatService by lazy(LazyThreadSafetyMode.PUBLICATION) {
        AntiCheatService(stateManager, coreFactory.projectStorage, coreFactory.backend)
    }

    val activityService: IActivityService by lazy(LazyThreadSafetyMode.PUBLICATION) {
        ActivityService(stateManager, coreFactory.userStorage)
    }

    val configService: IConfigService by lazy(LazyThreadSafetyMode.PUBLICATION) {
        ConfigService(stateManager, coreFactory.backend)
    }

    val currencyAccrualService: ICurrencyAccrualService by lazy(LazyThreadSafetyMode.PUBLICATION) {
        CurrencyAccrualService(stateManager, coreFactory.currencyAccrualResourcesStorage)
    }

    /**
     * The same eventStorage is handed to ReportService below, so events added here are also
     * visible when reports are built.
     */
    val eventsService: IEventsService by lazy(LazyThreadSafetyMode.PUBLICATION) {
        EventsService(stateManager, coreFactory.eventStorage)
    }

    val levelResourceService: ILevelResourceService by lazy(LazyThreadSafetyMode.PUBLICATION) {
        LevelResourceService(stateManager, coreFactory.levelResourceStorage)
    }

    val projectService: IProjectService by lazy(LazyThreadSafetyMode.PUBLICATION) {
        ProjectService(stateManager, coreFactory.projectStorage, coreFactory.paymentMarkStorage)
    }

    val userService: IUserService by lazy(LazyThreadSafetyMode.PUBLICATION) {
        UserService(stateManager, coreFactory.userStorage, coreFactory.tutorialMarkStorage)
    }

    /**
     * This is the only service built from stateManager alone, with nothing from coreFactory.
     */
    val timerService: ITimerService by lazy(LazyThreadSafetyMode.PUBLICATION) {
        TimerService(stateManager)
    }

    /**
     * Needs both reportStorage and eventStorage together with backend, so it can read stored
     * events and send them through the shared backend.
     */
    val reportService: IReportService by lazy(LazyThreadSafetyMode.PUBLICATION) {
        ReportService(
            stateManager,
            coreFactory.reportStorage,
            coreFactory.eventStorage,
            coreFactory.backend
        )
    }

    /**
     * Uses subscriptionRepository from coreFactory, which no other service here receives.
     */
    val subscriptionService: ISubscriptionService by lazy(LazyThreadSafetyMode.PUBLICATION) {
        SubscriptionService(stateManager, coreFactory.subscriptionRepository)
    }
}
