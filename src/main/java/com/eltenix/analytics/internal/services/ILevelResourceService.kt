/*
 * Declares tracking of level resources: adding them, reading spent, earned and bought totals as
 * ResourceAmounts, and clearing them for the active user, all users or inactive users.
 */
package com.eltenix.analytics.internal.services

import com.eltenix.analytics.internal.domain.User

import lib.analytics.sdk.core.domain.model.ResourceAmounts
import lib.analytics.sdk.core.domain.model.resources.LevelResource

internal interface ILevelResourceService {
    fun clearLevelResources()

    fun addLevelResource(resource: LevelResource)

    val spendResources: ResourceAmounts?

    val earnedResources: ResourceAmounts?

    val boughtResources: ResourceAmounts?

    fun removeResourcesForActiveUser()

    fun removeAllResources()

    fun removeInactiveUsers(users: List<User>)
}
