/*
 * Builds, from one Context, everything the core needs: table repositories over a single shared
 * Database, the Backend client, device-info access, three private SharedPreferences files and the
 * lifecycle source. Each Repository gets its table name, its column list and the row factory that
 * turns a stored record back into its model, so a model's columnsTypes and init must match the
 * table they are paired with. Everything is created once in the constructor and held for the
 * factory's life.
 */
package com.eltenix.analytics.internal.core

import android.app.Application
import android.content.Context
import com.eltenix.analytics.internal.backend.Backend
import com.eltenix.analytics.internal.domain.EventObject
import com.eltenix.analytics.internal.domain.Project
import com.eltenix.analytics.internal.domain.Report
import com.eltenix.analytics.internal.domain.User
import com.eltenix.analytics.internal.lifecycle.LifecycleRepository
import com.eltenix.analytics.internal.storage.Database
import com.eltenix.analytics.internal.storage.Repository
import lib.analytics.sdk.core.domain.model.resources.AccrualResource
import lib.analytics.sdk.core.domain.model.resources.LevelResource
import sdk.core.internal.modules.entities.models.payment.PaymentMark
import sdk.core.internal.modules.entities.models.people.PeopleCard
import sdk.core.internal.modules.entities.models.subscription.SubscriptionMark
import sdk.core.internal.modules.entities.models.tutorial.TutorialMark

class CoreFactory(context: Context) : ICoreFactory {
    /**
     * One Database instance is shared by every repository below.
     */
    private val database = Database(context)

    override val projectStorage = Repository(database, "project", Project.columnsTypes, Project::init)
    override val userStorage = Repository(database, "user", User.columnsTypes, User::init)
    override val eventStorage = Repository(database, "event", EventObject.columnsTypes, EventObject::init)
    override val reportStorage = Repository(database, "report", Report.columnsTypes, Report::init)
    override val peopleCardStorage = Repository(database, "peopleCard", PeopleCard.columnsTypes, PeopleCard::init)
    override val currencyAccrualResourcesStorage =
        Repository(database, "currencyAccrual", AccrualResource.columnsTypes, AccrualResource::init)
    override val levelResourceStorage =
        Repository(database, "levelResource", LevelResource.columnsTypes, LevelResource::init)
    override val paymentMarkStorage = Repository(database, "paymentMark", PaymentMark.columnsTypes, PaymentMark::init)
    override val tutorialMarkStorage =
        Repository(database, "tutorialMark", TutorialMark.columnsTypes, TutorialMark::init)
    override val subscriptionRepository =
        Repository(database, "subscriptionMark", SubscriptionMark.columnsTypes, SubscriptionMark::init)
    /**
     * serverAddress is read once here, so a change to it after construction does not reach this
     * backend.
     */
    override val backend = Backend(Backend.serverAddress)

    val platform = Platform(context)
    val identifiersStorage = context.getSharedPreferences("eltenix_identifiers", Context.MODE_PRIVATE)
    val elteNixUuidStorage = context.getSharedPreferences("eltenix_uuid", Context.MODE_PRIVATE)
    val toolsStorage = context.getSharedPreferences("eltenix_tools", Context.MODE_PRIVATE)
    /**
     * context must be the Application itself, or this cast throws ClassCastException.
     */
    internal val lifeCycle = LifecycleRepository(context as Application)
}
