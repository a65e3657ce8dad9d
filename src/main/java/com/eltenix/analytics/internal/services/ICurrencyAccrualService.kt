/*
 * Declares storage, lookup and removal of per-user currency accrual records.
 */
package com.eltenix.analytics.internal.services

import com.eltenix.analytics.internal.domain.User

import lib.analytics.sdk.core.domain.model.ResourceAmounts
import lib.analytics.sdk.core.domain.model.resources.AccrualResource

internal interface ICurrencyAccrualService {
    fun isContainsCurrencyAccrual(): Boolean

    fun addCurrencyAccrual(resource: AccrualResource)

    /**
     * Keyed by source. The type is nullable here, but CurrencyAccrualService always returns a
     * non-null map.
     */
    val earnedResources: Map<String, ResourceAmounts?>?

    val boughtResources: Map<String, ResourceAmounts?>?

    fun getLastCreatedTime(user: User): Long?

    fun removeResourcesForActiveUser()

    fun removeResources(user: User)

    fun removeAllResources()

    fun removeInactiveUsers(users: List<User>)
}
