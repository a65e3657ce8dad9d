/*
 * Declares user management: the active user id, level, location, tutorial steps and inactive-user
 * cleanup.
 */
package com.eltenix.analytics.internal.services

import com.eltenix.analytics.internal.domain.User

import lib.analytics.sdk.core.domain.model.location.UserLocation

internal interface IUserService {
    fun activateUser(userId: String)
    fun replaceUserId(user: User, userId: String)
    fun getActiveUserId(): String?
    val isDefaultUser: Boolean
    fun hasBackendIds(): Boolean
    fun getUserLevel(): Int
    fun setUserLevel(currentLevel: Int)
    fun activateLocation(location: UserLocation)
    fun getLocation(): UserLocation?
    fun clearLocation()
    fun isTutorialStepMarked(step: Int): Boolean
    fun markTutorialStep(step: Int)
    /**
     * Pairs with removeInactiveUsers, which the other services also declare for their own records.
     */
    fun getInactiveUsers(): List<User>
    fun removeInactiveUsers(users: List<User>)
    fun getAllUsers(): List<User>

    fun resourceAggregation(isActive: Boolean)
}
