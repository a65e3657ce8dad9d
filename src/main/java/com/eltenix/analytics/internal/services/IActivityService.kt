/*
 * Declares how an activity session is started, stopped and queried.
 */
package com.eltenix.analytics.internal.services

internal interface IActivityService {
    fun startActivity(): Boolean
    fun stopActivity(): Long?
    fun updateLastBackgroundTime()
    val sessionId: Long?
    val isActive: Boolean
}
