/*
 * Base for stored rows; idKey holds the _id key, and updateData does nothing unless a subclass
 * overrides it.
 */
package com.eltenix.analytics.internal.domain

import com.eltenix.analytics.internal.storage.EventParam
import lib.analytics.sdk.core.storage.database.QueryColumn

abstract class DbModel {
    abstract var idKey: Long

    abstract fun toList(): List<EventParam>

    abstract fun getModelColumnsTypes(): List<QueryColumn>

    open fun updateData(eventParams: List<EventParam>) { }
}
