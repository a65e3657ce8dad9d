/*
 * Runs the periodic work on one daemon thread, taking the intervals in milliseconds from the
 * active project's configuration each time the timers start. Each tick reads its callback property
 * when it fires, so callbacks may be set or replaced after startTimers. A null callback makes the
 * tick do nothing.
 */
package com.eltenix.analytics.internal.services

import com.eltenix.analytics.internal.managers.IStateManager
import com.eltenix.analytics.internal.queue.QueueManager
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

// Four repeating timers with the config's intervals; each tick runs through QueueManager.
internal class TimerService(private val stateManager: IStateManager) : ITimerService {
    override var onAliveTimerTick: (() -> Unit)? = null
    override var onRequestTimerTick: (() -> Unit)? = null
    override var onActivityTimerTick: (() -> Unit)? = null
    override var onCurrencyAccrualTimerTick: (() -> Unit)? = null

    private val scheduler = Executors.newSingleThreadScheduledExecutor { Thread(it, "ElteNixTimers").apply { isDaemon = true } }
    private var timers = emptyList<ScheduledFuture<*>>()
    private var requestTimer: ScheduledFuture<*>? = null

    override fun startTimers() {
        // Cancels any earlier set first, so starting twice never leaves duplicate timers;
        // cancel(false) lets a tick that is already running finish.
        stopTimers()
        val config = stateManager.activeProject.configuration
        requestTimer = schedule(config.requestInterval) { onRequestTimerTick }
        timers = listOf(
            schedule(config.aliveInterval) { onAliveTimerTick },
            schedule(config.activityInterval) { onActivityTimerTick },
            schedule(config.currencyAccrualInterval) { onCurrencyAccrualTimerTick }
        )
    }

    override fun stopTimers() {
        timers.forEach { it.cancel(false) }
        requestTimer?.cancel(false)
    }

    override fun resetTimers() = startTimers()

    /**
     * Only the request timer restarts, so its next tick comes a full requestInterval from now
     * while the other three keep their schedule.
     */
    override fun resetRequestTimer() {
        requestTimer?.cancel(false)
        requestTimer = schedule(stateManager.activeProject.configuration.requestInterval) { onRequestTimerTick }
    }

    /**
     * The first run comes after one interval, not at once. scheduleAtFixedRate throws
     * IllegalArgumentException for a zero or negative interval.
     */
    private fun schedule(interval: Long, tick: () -> (() -> Unit)?) = scheduler.scheduleAtFixedRate(
        { tick()?.let { QueueManager.runIncoming(it) } }, interval, interval, TimeUnit.MILLISECONDS
    )
}
