/*
 * Declares the user-selection and activation steps that CoreManager's per-call resolver
 * implements.
 */
package com.eltenix.analytics.internal.managers

import com.eltenix.analytics.internal.domain.Project
import com.eltenix.analytics.internal.domain.User

internal interface ICoreHelper {
    fun defineActiveUser(): User
    fun defineDefaultUser(): User
    fun activateUser(currentUser: User, project: Project): User
}
