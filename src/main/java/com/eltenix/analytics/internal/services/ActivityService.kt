/*
 * Tracks foreground time for the active user and decides when a new session starts, saving the
 * user row after every change. isActive keeps a second start without a stop in between from
 * touching the session.
 */
package com.eltenix.analytics.internal.services

import com.eltenix.analytics.internal.managers.IStateManager
import com.eltenix.analytics.internal.storage.IRepository
import com.eltenix.analytics.internal.storage.updateByKey

internal class ActivityService(
    private val stateManager: IStateManager,
    private val userRepository: IRepository
) : IActivityService {

    override var isActive = false
        private set

    override val sessionId: Long?
        get() = stateManager.activeUser.sessionId

    /**
     * True when a new session starts. A return within the session timeout of the last background
     * time, or a repeated foreground call, keeps the session.
     */
    override fun startActivity(): Boolean {
        if (isActive) return false
        isActive = true
        val user = stateManager.activeUser
        val now = System.currentTimeMillis()
        user.sessionStart = now
        val lastBackgroundTime = user.lastBackgroundTime
        // With a 60000 ms timeout and lastBackgroundTime 1000000, a start at 1050000 keeps the
        // session and one at 1070000 begins a new one with sessionId 1070000; a gap of exactly the
        // timeout keeps it.
        val isNewSession = user.sessionId == null || lastBackgroundTime == null ||
            now - lastBackgroundTime > stateManager.activeProject.configuration.sessionTimeout
        if (isNewSession) user.sessionId = now
        userRepository.updateByKey(user)
        return isNewSession
    }

    // The length of the foreground time that ends now.
    override fun stopActivity(): Long? {
        isActive = false
        val user = stateManager.activeUser
        // With no recorded start it returns null and leaves the stored row untouched, though
        // isActive is already cleared.
        val start = user.sessionStart ?: return null
        val now = System.currentTimeMillis()
        user.sessionStart = null
        user.lastBackgroundTime = now
        userRepository.updateByKey(user)
        // For example, sessionStart 1000 and now 31000 give 30000.
        return now - start
    }

    override fun updateLastBackgroundTime() {
        val user = stateManager.activeUser
        user.lastBackgroundTime = System.currentTimeMillis()
        userRepository.updateByKey(user)
    }
}
