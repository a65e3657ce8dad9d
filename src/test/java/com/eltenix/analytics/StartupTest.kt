/*
 * Covers what initialize does. It creates the project and user, requests the config and hooks the
 * lifecycle, and it refuses a blank key. When tracking is disabled it drops stored data and sends
 * a single tracking status event, and log output is filtered by level. Each case starts through
 * TestSdk, which clears earlier state first.
 */
package com.eltenix.analytics

import com.eltenix.analytics.external.DTDLogLevel
import com.eltenix.analytics.external.DTDTrackingStatus
import com.eltenix.analytics.external.analytics.DTDAnalytics
import com.eltenix.analytics.external.analytics.DTDAnalyticsConfiguration
import com.eltenix.analytics.internal.core.Core
import com.eltenix.analytics.internal.domain.EventObject
import com.eltenix.analytics.internal.logger.Logger
import com.eltenix.analytics.internal.storage.IRepository
import e.a.a.a.b.a.AliveEvent
import lib.analytics.sdk.core.domain.model.resources.LevelResource
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class StartupTest {
    private val server = TestSdk.server

    @Test
    fun startCreatesProjectAndUserAsksConfigAndHooksLifecycle() {
        val requests = server.configRequests.size
        // User "player" and level 3 become the user state. Exactly one config request is made, and
        // it carries userId "player".
        val logic = TestSdk.start(userId = "player", level = 3)!!
        val state = logic.userLogic
        assertEquals("player", state.getActiveUserId())
        assertEquals(3, state.getUserLevel())
        val projects = Core.analyticsProxy.analyticsLogic!!.projectService
        assertTrue(projects.getTrackingAvailable())
        assertEquals(requests + 1, server.configRequests.size)
        assertEquals("player", server.configRequests.last().getString("userId"))

        // A second initialize with another key is expected only to log "SDK is already
        // initialized" and to keep the same AnalyticsLogic instance. The drain lets the queued
        // call run before the checks.
        DTDAnalytics.initialize("other-key", DTDAnalyticsConfiguration(), RuntimeEnvironment.getApplication())
        TestSdk.drain()
        assertTrue(TestSdk.messages.any { it.contains("SDK is already initialized") })
        assertSame(logic, Core.analyticsProxy.analyticsLogic)
    }

    @Test
    fun blankKeyWiresNothing() {
        val requests = server.configRequests.size
        // " " counts as blank: start returns null, the handler gets "appKey is blank" and no
        // config request is made.
        assertNull(TestSdk.start(appKey = " "))
        assertTrue(TestSdk.messages.any { it.contains("appKey is blank") })
        assertEquals(requests, server.configRequests.size)
    }

    @Test
    fun disableDropsStoredDataAndSendsOneFlashEventThenEnableStartsAgain() {
        val logic = TestSdk.start(userId = "player")!!
        logic.eventsService.addEvent(AliveEvent())
        logic.levelResources.addLevelResource(LevelResource(name = "gold", earned = 5))
        val reports = server.reports.size

        // Restarting with Disable is expected to send exactly one report holding a single "ts"
        // event with trackingAllowed false. It must also empty the stored level resources and keep
        // new events out of the repository.
        val disabled = TestSdk.start(userId = "player", tracking = DTDTrackingStatus.Disable)!!
        assertFalse(disabled.trackingState.trackingAvailable)
        assertEquals(reports + 1, server.reports.size)
        val flash = server.reports.last().getJSONArray("events")
        assertEquals(1, flash.length())
        assertEquals("ts", flash.getJSONObject(0).getString("code"))
        assertFalse(flash.getJSONObject(0).getJSONObject("data").getBoolean("trackingAllowed"))
        assertEquals(0, disabled.levelResources.earnedResources!!.amounts.size)
        disabled.eventsService.addEvent(AliveEvent())
        assertEquals(0, stored(disabled.eventsService, "eventRepository").size)

        // Enabling again sends a "ts" event with trackingAllowed true. It is found with last
        // rather than by position, because other events may come after it.
        val enabled = TestSdk.start(userId = "player", tracking = DTDTrackingStatus.Enable)!!
        assertTrue(enabled.trackingState.trackingAvailable)
        val status = server.events.last { it.getString("code") == "ts" }
        assertTrue(status.getJSONObject("data").getBoolean("trackingAllowed"))
    }

    @Test
    fun logLevelFiltersAndNoSilencesTheLogButNotTheHandler() {
        // At Warning level only the warning reaches the Android log. Filtering on the " line"
        // suffix ignores other library output.
        TestSdk.start(logLevel = DTDLogLevel.Warning)
        Logger.info("info line")
        Logger.warning("warning line")
        assertEquals(listOf("warning line"), ShadowLog.getLogs().map { it.msg }.filter { it.endsWith(" line") })

        // Level No keeps "silenced line" out of the Android log, while the message handler still
        // receives the formatted line ending in "ERROR silenced line".
        TestSdk.start(logLevel = DTDLogLevel.No)
        Logger.error("silenced line")
        assertFalse(ShadowLog.getLogs().any { it.msg == "silenced line" })
        assertTrue(TestSdk.messages.any { it.endsWith("[ElteNix 2.1.0] ERROR silenced line") })
    }

    /**
     * Reads a service's private repository field by name through reflection and returns all its
     * rows as EventObject columns. It throws NoSuchFieldException if the field name is wrong.
     */
    private fun stored(service: Any, field: String) =
        (service.javaClass.getDeclaredField(field).apply { isAccessible = true }.get(service) as IRepository)
            .getAll(EventObject.columnsTypes)
}
