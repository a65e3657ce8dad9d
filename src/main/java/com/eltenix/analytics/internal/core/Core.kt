/*
 * Sets up the analytics SDK once per process and links its parts together. Core holds proxies and
 * logic objects that exist from the start. initialize() rejects repeat calls and queues the real
 * setup on QueueManager's incoming queue. That setup validates the key and configuration, builds
 * storages and managers, and connects the service callbacks to one AnalyticsLogic. It then applies
 * the configured tracking status and finally gives that logic and its services to the proxies, the
 * observer and the people, anti-cheat and messaging objects.
 */
package com.eltenix.analytics.internal.core

import android.content.Context
import com.eltenix.analytics.external.DTDLogLevel
import com.eltenix.analytics.external.DTDTrackingStatus
import com.eltenix.analytics.external.analytics.DTDAnalyticsConfiguration
import com.eltenix.analytics.internal.logger.Logger
import com.eltenix.analytics.internal.managers.CoreManager
import com.eltenix.analytics.internal.managers.DeviceManager
import com.eltenix.analytics.internal.managers.StateManager
import com.eltenix.analytics.internal.migrator.Migration
import com.eltenix.analytics.internal.queue.QueueManager
import com.eltenix.analytics.internal.validator.ValidatorRules
import e.a.a.a.b.a.TrackingStatusEvent
import e.a.a.a.d.a.ActivityTimerTick
import e.a.a.a.d.a.AliveTimerTick
import e.a.a.a.d.a.AnalyticsLogic
import e.a.a.a.d.a.AnalyticsProxy
import e.a.a.a.d.a.ClearedCardAction
import e.a.a.a.d.a.CurrencyAccrualTimerTick
import e.a.a.a.d.a.FullStackAction
import e.a.a.a.d.a.ReportSendAction
import e.a.a.a.d.a.RequestTimerTick
import e.a.a.a.d.a.SdkConfigUpdateAction
import e.a.a.a.d.b.AntiCheatLogic
import e.a.a.a.d.c.MessagingLogic
import e.a.a.a.d.c.MessagingProxy
import e.a.a.a.d.d.AnalyticsBroadcaster
import e.a.a.a.d.d.AnalyticsObserver
import e.a.a.a.d.e.PeopleLogic

/**
 * The proxy and logic fields are created eagerly, so callers can reach them before setup finishes;
 * their inner logic or service is assigned only at the end of the queued block.
 */
internal object Core {
    internal var analyticsProxy: AnalyticsProxy = AnalyticsProxy()
    internal var peopleLogic: PeopleLogic = PeopleLogic()
    internal var messagingProxy: MessagingProxy = MessagingProxy()
    internal var antiCheatLogic: AntiCheatLogic = AntiCheatLogic()

    internal val analyticsObserver = AnalyticsObserver()
    /**
     * Set to true on the first initialize() call; no code here resets it.
     */
    internal var isInitialized = false

    init {
        Logger.setSdkVersion("2.1.0")
    }

    /**
     * Returns before the setup runs, because all the work is queued, so the SDK is not ready just
     * because this call has returned.
     */
    fun initialize(appKey: String, analyticsConfiguration: DTDAnalyticsConfiguration, context: Context) {
        if (isInitialized) {
            Logger.error("In the Initialize method an error has occurred: SDK is already initialized", null)
            return
        }
        // The flag is set right away, before the work is queued, so a second call made before the
        // queued block runs is still rejected.
        isInitialized = true
        QueueManager.runIncoming {
            // An Unknown level keeps whatever log level the Logger already has.
            if (analyticsConfiguration.logLevel != DTDLogLevel.Unknown)
                Logger.setLogLevel(analyticsConfiguration.logLevel)

            // Only the application context is passed on, so no Activity is held by the long-lived
            // objects built below.
            val applicationContext = context.applicationContext
            val validatedApiKey = ValidatorRules.validateInitializeKey(appKey)
            val validatedConfig = ValidatorRules.validateInitialize(analyticsConfiguration)
            // When the key fails validation, the block ends without wiring anything, and the
            // proxies keep the instances they started with.
            if (validatedApiKey != null) {
                val coreFactory = CoreFactory(applicationContext)
                val deviceManager = DeviceManager(
                    coreFactory.platform,
                    coreFactory.identifiersStorage,
                    coreFactory.elteNixUuidStorage,
                    coreFactory.toolsStorage
                )
                val coreManager =
                    CoreManager(validatedApiKey, coreFactory.projectStorage, coreFactory.userStorage)

                val migration = Migration(validatedApiKey, coreFactory, applicationContext)
                val stateManager = StateManager(deviceManager, coreManager, validatedConfig.userId, migration)

                // getInstance hands back the first factory ever created, so the stateManager and
                // coreFactory built here are used only on the first successful setup.
                val servicesFactory = ServicesFactory.getInstance(stateManager, coreFactory)
                val analyticsLogic = AnalyticsLogic(servicesFactory, applicationContext)
                // The callbacks are wired before tracking is applied and before start(), so timer
                // ticks and event, config, report and card actions reach this logic from the
                // start.
                analyticsLogic.timerService.onAliveTimerTick = AliveTimerTick(analyticsLogic)
                analyticsLogic.timerService.onCurrencyAccrualTimerTick =
                    CurrencyAccrualTimerTick(analyticsLogic)
                analyticsLogic.timerService.onRequestTimerTick = RequestTimerTick(analyticsLogic)
                analyticsLogic.timerService.onActivityTimerTick = ActivityTimerTick(analyticsLogic)
                analyticsLogic.eventsService.onFullStackAction = FullStackAction(analyticsLogic)
                analyticsLogic.configService.onSdkConfigUpdate = SdkConfigUpdateAction(analyticsLogic)
                analyticsLogic.reportService.onReportSendAction = ReportSendAction(analyticsLogic)
                analyticsLogic.cardService.onClearedCard = ClearedCardAction(analyticsLogic)


                // Only a change of state acts here: stored false with Enable sets it to true and
                // queues TrackingStatusEvent(true), and stored true with Disable clears events,
                // reports and resources, stops the timers and sets it to false; any other
                // combination leaves the state as it is.
                val newTracking = validatedConfig.trackingAvailability
                if (!analyticsLogic.trackingState.trackingAvailable && newTracking == DTDTrackingStatus.Enable) {
                    analyticsLogic.trackingState.trackingAvailable = true
                    analyticsLogic.eventsService.addEvent(TrackingStatusEvent(true))
                }
                if (analyticsLogic.trackingState.trackingAvailable && newTracking == DTDTrackingStatus.Disable) {
                    analyticsLogic.eventsService.removeAllEvents()
                    analyticsLogic.reportService.removeAllReports()
                    analyticsLogic.levelResources.removeAllResources()
                    analyticsLogic.currencyResources.removeAllResources()
                    analyticsLogic.timerService.stopTimers()
                    analyticsLogic.trackingState.trackingAvailable = false
                }

                // The user and level are applied before start(), so the first activity runs with
                // them already set.
                validatedConfig.userId?.let {
                    analyticsLogic.userLogic.activateUser(it)
                }

                validatedConfig.currentLevel?.let {
                    analyticsLogic.setLevel(it)
                }
                // With tracking off, start() is skipped, and only a flash
                // TrackingStatusEvent(false) goes to the report service.
                if (analyticsLogic.trackingState.trackingAvailable)
                    analyticsLogic.start()
                else {
                    analyticsLogic.reportService.sendFlashEvent(TrackingStatusEvent(false))
                    Logger.info("SDK not active!\n\tTracking status is Disable!", null)
                }

                val lifecycle = coreFactory.lifeCycle
                // The proxy gets its logic before the lifecycle listener is attached, so the first
                // lifecycle callback finds the logic in place.
                analyticsProxy.analyticsLogic = analyticsLogic
                lifecycle.setLifeCycleListener(analyticsProxy.lifecycleListener)

                analyticsObserver.analyticsLogic = analyticsLogic
                // One broadcaster wraps the observer, serves as the logic's broadcaster and also
                // receives backend identifier updates from the config service.
                val broadcaster = AnalyticsBroadcaster(analyticsObserver)
                analyticsLogic.broadcaster = broadcaster
                analyticsLogic.configService.onSdkBackendIdentifierUpdate = broadcaster

                // Both get their services from the same factory, so they share the stateManager
                // and storages used by analyticsLogic.
                peopleLogic.peopleService = servicesFactory.peopleService
                antiCheatLogic.antiCheatService = servicesFactory.antiCheatService

                val messagingLogic = MessagingLogic(servicesFactory, applicationContext)
                messagingProxy.messagingLogic = messagingLogic
            }
        }
    }
}
