/*
 * Models one stored analytics event and maps it to and from database rows. toList turns the three
 * data fields into named params, and columnsTypes lists the four columns, including the "_id" key.
 * init builds an instance from a SqlRecord by column name. updateData merges incoming params into
 * a fresh toList snapshot, then copies the snapshot back into the fields. json returns eventJson
 * as stored.
 */
package com.eltenix.analytics.internal.domain

import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.containsName

import lib.analytics.sdk.core.domain.model.AnalyticsEvent
import lib.analytics.sdk.core.storage.database.ColumnValue.LongValue
import lib.analytics.sdk.core.storage.database.ColumnValue.StringValue
import lib.analytics.sdk.core.storage.database.NumericColumnType
import lib.analytics.sdk.core.storage.database.QueryColumn
import sdk.core.internal.impl.storage.sqlite.SqlRecord
import lib.analytics.sdk.core.storage.database.TextColumnType

class EventObject(
    override var idKey: Long = -1,
    var userId: Long = -1,
    override var code: String,
    var eventJson: String
) : DbModel(), AnalyticsEvent {

    /**
     * idKey is left out, so it never becomes a param; only init fills it, from the "_id" column.
     */
    override fun toList() = listOf(
        EventParam("userId", LongValue(userId)),
        EventParam("code", StringValue(code)),
        EventParam("eventJson", StringValue(eventJson))
    )

    override fun getModelColumnsTypes() = columnsTypes

    // Applies changed values from the given params, then copies them back into the fields.
    override fun updateData(eventParams: List<EventParam>) {
        val list = toList()
        // Params with an unknown name, or a value equal to the current one, change nothing; for
        // duplicate names the last differing value wins.
        eventParams.forEach { param ->
            list.find { it.name == param.name && it.value != param.value }?.value = param.value
        }
        // Each cast throws if a param carries the wrong value type for its name, such as a
        // StringValue for "userId".
        list.containsName("userId")?.let { userId = (it.value as LongValue).value }
        list.containsName("code")?.let { code = (it.value as StringValue).value }
        list.containsName("eventJson")?.let { eventJson = (it.value as StringValue).value }
    }

    override val json: String
        get() = this.eventJson

    companion object {

        /**
         * Each cast fails if the record holds a different value type for that column.
         */
        fun init(records: SqlRecord): DbModel =
            EventObject(
                idKey = (records.getColumn("_id") as LongValue).value,
                userId = (records.getColumn("userId") as LongValue).value,
                code = (records.getColumn("code") as StringValue).value,
                eventJson = (records.getColumn("eventJson") as StringValue).value
            )

        /**
         * The getter builds a new list on every access.
         */
        val columnsTypes: List<QueryColumn>
            get() = listOf(
                QueryColumn("_id", NumericColumnType),
                QueryColumn("userId", NumericColumnType),
                QueryColumn("code", TextColumnType),
                QueryColumn("eventJson", TextColumnType)
            )
    }
}
