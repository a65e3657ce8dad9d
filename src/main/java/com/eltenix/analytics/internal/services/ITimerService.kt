/*
 * Declares start, stop and reset of timers, with a tick callback for each of alive, request,
 * activity and currency accrual.
 */
package com.eltenix.analytics.internal.services

internal interface ITimerService {
    fun startTimers()
    fun stopTimers()
    fun resetTimers()
    fun resetRequestTimer()
    var onAliveTimerTick: (() -> Unit)?
    var onRequestTimerTick: (() -> Unit)?
    var onActivityTimerTick: (() -> Unit)?
    var onCurrencyAccrualTimerTick: (() -> Unit)?
}
