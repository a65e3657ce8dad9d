/*
 * Drives event buffering and sending, currency accruals and the timers through a fully started
 * library, and checks what reaches the shared AnalyticsServerStub. Each test reads the server's
 * current counts first and asserts only on the difference, because the server and its lists live
 * for the whole run and keep what earlier tests sent.
 */
package com.eltenix.analytics

import com.eltenix.analytics.external.analytics.DTDAccrualType
import com.eltenix.analytics.internal.backend.ConfigEntry
import com.eltenix.analytics.internal.backend.Exclude
import e.a.a.a.b.a.AliveEvent
import e.a.a.a.d.a.CurrencyAccrualTimerTick
import lib.analytics.sdk.core.domain.model.ResourceAmounts
import lib.analytics.sdk.core.domain.model.resources.AccrualResource
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class EventsTest {
    private val server = TestSdk.server

    @Test
    fun fullBatchSendsOneReportPerUserAndAFailedSendIsKept() {
        // countForRequest 3 sets the batch size for this run.
        val logic = TestSdk.start(userId = "ann", config = JSONObject().put("countForRequest", 3))!!
        val events = logic.eventsService
        val reports = server.reports.size
        events.addEvent(AliveEvent())
        logic.userLogic.activateUser("bob")
        repeat(2) { events.addEvent(AliveEvent()) }
        assertEquals(reports, server.reports.size)
        // The test expects no report after three AliveEvents (one for ann, two for bob). Once the
        // fourth arrives, it expects one report per user, ann's first and then bob's.
        events.addEvent(AliveEvent())
        assertEquals(listOf("ann", "bob"), server.reports.drop(reports).map { it.getString("userId") })

        // While the server is unavailable the flush fails and the event stays buffered. The second
        // flush delivers it, giving three new reports in all, with the "al" code last.
        server.available = false
        events.addEvent(AliveEvent())
        logic.sendBufferedEvents()
        server.available = true
        logic.sendBufferedEvents()
        assertEquals(reports + 3, server.reports.size)
        assertEquals(listOf("al"), TestSdk.eventCodes().takeLast(1))
    }

    @Test
    fun eventsAreDroppedWhenAllExcludedOrTrackingIsOff() {
        val logic = TestSdk.start()!!
        val sent = server.events.size
        // Exclude(true) makes the first event be dropped. The config is then reset and tracking
        // turned off, so the second event is dropped too and the flush sends nothing new.
        logic.projectService.applyConfig(ConfigEntry(exclude = Exclude(true)))
        logic.eventsService.addEvent(AliveEvent())
        logic.projectService.applyConfig(ConfigEntry())
        logic.trackingState.trackingAvailable = false
        logic.eventsService.addEvent(AliveEvent())
        logic.reportService.sendBufferedEvents()
        assertEquals(sent, server.events.size)
    }

    @Test
    fun accrualsMergeWithinIntBoundsAndTheTickSendsThemOnce() {
        val logic = TestSdk.start()!!
        val currency = logic.currencyResources
        fun add(type: DTDAccrualType, name: String, amount: Long, source: String) =
            currency.addCurrencyAccrual(AccrualResource(type = type, name = name, amount = amount, source = source))
        add(DTDAccrualType.Earned, "gold", 5, "quest")
        add(DTDAccrualType.Earned, "gold", 7, "quest")
        add(DTDAccrualType.Earned, "debt", -5, "quest")
        add(DTDAccrualType.Earned, "debt", Int.MIN_VALUE.toLong(), "quest")
        add(DTDAccrualType.Bought, "gold", Int.MAX_VALUE - 1L, "shop")
        add(DTDAccrualType.Bought, "gold", 10, "shop")
        add(DTDAccrualType.Bought, "gems", 1, "bank")
        // Earned gold merges 5 + 7 = 12 under source quest. For debt, -5 + Int.MIN_VALUE would
        // fall below the Int range, and the total is held at Int.MIN_VALUE.
        val earned = mapOf("gold" to 12L, "debt" to Int.MIN_VALUE.toLong())
        assertEquals(mapOf("quest" to ResourceAmounts(earned)), currency.earnedResources)
        // Bought gold (Int.MAX_VALUE - 1) + 10 is held at Int.MAX_VALUE, while gems from bank stay
        // under a separate source.
        assertEquals(Int.MAX_VALUE.toLong(), currency.boughtResources!!["shop"]!!.amounts["gold"])
        assertEquals(setOf("shop", "bank"), currency.boughtResources!!.keys)

        // The first tick turns the merged accruals into an event and empties the store, so the
        // second tick adds nothing. The result is exactly one "ca" event, carrying quest gold 12.
        CurrencyAccrualTimerTick(logic)()
        assertFalse(currency.isContainsCurrencyAccrual())
        CurrencyAccrualTimerTick(logic)()
        logic.sendBufferedEvents()
        val accruals = server.events.filter { it.getString("code") == "ca" }
        assertEquals(1, accruals.size)
        assertEquals(12, accruals[0].getJSONObject("data").getJSONObject("earned").getJSONObject("quest").getInt("gold"))
    }

    @Test
    fun timersRunTheRegisteredTicksAtTheConfiguredInterval() {
        // Sets all four timer intervals to 20 so that each timer fires quickly.
        val intervals = JSONObject().put("aliveInterval", 20).put("requestInterval", 20)
            .put("activityInterval", 20).put("currencyAccrualInterval", 20)
        val logic = TestSdk.start(config = intervals)!!
        val timers = logic.timerService
        val ticks = List(4) { CountDownLatch(2) }
        // Each wrapper runs the handler it replaced, then counts down. Every latch needs two
        // ticks, and each wait allows up to 20 seconds. The replaced handler must already be set,
        // or tick!! throws.
        fun counted(index: Int, tick: (() -> Unit)?): () -> Unit = { tick!!(); ticks[index].countDown() }
        timers.onAliveTimerTick = counted(0, timers.onAliveTimerTick)
        timers.onRequestTimerTick = counted(1, timers.onRequestTimerTick)
        timers.onActivityTimerTick = counted(2, timers.onActivityTimerTick)
        timers.onCurrencyAccrualTimerTick = counted(3, timers.onCurrencyAccrualTimerTick)
        assertTrue(ticks.all { it.await(20, TimeUnit.SECONDS) })
        // Timers stop before draining, so no more ticks run while the queue empties and buffered
        // events are flushed.
        timers.stopTimers()
        TestSdk.drain()
        logic.sendBufferedEvents()
        assertTrue(TestSdk.eventCodes().contains("al"))
    }
}
