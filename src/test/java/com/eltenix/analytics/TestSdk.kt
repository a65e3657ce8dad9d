/*
 * Starts the library repeatedly inside one JVM. The object's initializer points Backend at one
 * AnalyticsServerStub and routes every logger message into a list. Both are shared by all tests,
 * so tests compare counts taken before and after their own actions. start resets the library's
 * singletons and then initializes it, and drain waits for queued work to finish.
 */
package com.eltenix.analytics

import com.eltenix.analytics.external.DTDLogLevel
import com.eltenix.analytics.external.DTDTrackingStatus
import com.eltenix.analytics.external.analytics.DTDAnalytics
import com.eltenix.analytics.external.analytics.DTDAnalyticsConfiguration
import com.eltenix.analytics.internal.backend.Backend
import com.eltenix.analytics.internal.core.Core
import com.eltenix.analytics.internal.core.ServicesFactory
import com.eltenix.analytics.internal.logger.Logger
import com.eltenix.analytics.internal.queue.QueueManager
import e.a.a.a.d.a.AnalyticsLogic
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment
import stubs.AnalyticsServerStub
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

// Starts the library as an app does, against the server stand-in; each start is a new process.
internal object TestSdk {
    val server = AnalyticsServerStub().also { Backend.serverAddress = it.address }
    val messages = CopyOnWriteArrayList<String>().also { list -> Logger.iMessageHandler = { list += it } }

    fun start(
        userId: String? = null,
        tracking: DTDTrackingStatus = DTDTrackingStatus.Unknown,
        level: Int? = null,
        appKey: String = "app-key",
        config: JSONObject = JSONObject(),
        logLevel: DTDLogLevel = DTDLogLevel.Unknown
    ): AnalyticsLogic? {
        // The config is set before initialize, so the config request made during start receives
        // it.
        server.config = config
        // Stopping the old timers, clearing the logic and the initialized flag, and nulling the
        // ServicesFactory instance by reflection let initialize run again from scratch.
        Core.analyticsProxy.analyticsLogic?.timerService?.stopTimers()
        Core.analyticsProxy.analyticsLogic = null
        Core.isInitialized = false
        ServicesFactory::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        val configuration = DTDAnalyticsConfiguration().apply {
            this.userId = userId
            trackingAvailability = tracking
            currentLevel = level
            this.logLevel = logLevel
        }
        DTDAnalytics.initialize(appKey, configuration, RuntimeEnvironment.getApplication())
        drain()
        // This is null when initialize wired nothing, as with a blank key.
        return Core.analyticsProxy.analyticsLogic
    }

    // Waits for the queue, and for what the blocks it ran queued in turn.
    fun drain() = repeat(3) {
        val latch = CountDownLatch(1)
        // Each of the three rounds posts a block that counts down, then waits up to 30 seconds.
        // The await result is ignored, so a stuck queue delays drain rather than failing it.
        QueueManager.runIncoming { latch.countDown() }
        latch.await(30, TimeUnit.SECONDS)
    }

    /**
     * Returns the codes of every event the server has received, in order.
     */
    fun eventCodes() = server.events.map { it.getString("code") }
}
