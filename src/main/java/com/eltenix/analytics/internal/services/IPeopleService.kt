/*
 * Declares storage of people parameters keyed by string. It adds flags for whether they need
 * sending or clearing and a callback for a cleared card.
 */
package com.eltenix.analytics.internal.services

import com.eltenix.analytics.internal.domain.User

import lib.analytics.sdk.core.domain.model.people.PeopleParameter

internal interface IPeopleService {
    fun isNeedToSend(): Boolean
    fun isNeedToClear(): Boolean
    fun getParameters(isNeedAll: Boolean = false): Map<String, PeopleParameter>
    fun removeNulls()
    fun setValue(key: String, parameter: PeopleParameter)
    /**
     * Returns nothing; the value arrives through the handler.
     */
    fun getValue(key: String, handler: (peopleParameter: PeopleParameter) -> Unit)
    fun increment(key: String, value: PeopleParameter)
    fun unset(properties: List<String>)
    fun clearUser()
    fun unmarkUpdated()
    fun unmarkCleared()
    fun removeInactiveUsers(users: List<User>)
    var onClearedCard: (() -> Unit)?
}
