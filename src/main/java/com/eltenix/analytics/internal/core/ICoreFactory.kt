/*
 * Lists the repositories and the Backend the core takes from a factory; CoreFactory supplies them,
 * each repository backed by its own table.
 */
package com.eltenix.analytics.internal.core

import com.eltenix.analytics.internal.backend.Backend
import com.eltenix.analytics.internal.storage.IRepository

interface ICoreFactory {
    val projectStorage: IRepository
    val userStorage: IRepository
    val eventStorage: IRepository
    val reportStorage: IRepository
    val peopleCardStorage: IRepository
    val currencyAccrualResourcesStorage: IRepository
    val levelResourceStorage: IRepository
    val paymentMarkStorage: IRepository
    val tutorialMarkStorage: IRepository
    val subscriptionRepository: IRepository
    val backend: Backend
}
