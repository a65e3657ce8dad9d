/*
 * One stored report row: the owning user's key and the report text. toList leaves out idKey, which
 * init reads back from _id along with the two stored columns, and columnsTypes gives the matching
 * schema.
 */
package com.eltenix.analytics.internal.domain

import com.eltenix.analytics.internal.storage.EventParam
import lib.analytics.sdk.core.storage.database.ColumnValue.LongValue
import lib.analytics.sdk.core.storage.database.ColumnValue.StringValue
import lib.analytics.sdk.core.storage.database.NumericColumnType
import lib.analytics.sdk.core.storage.database.QueryColumn
import lib.analytics.sdk.core.storage.database.TextColumnType
import sdk.core.internal.impl.storage.sqlite.SqlRecord

class Report(
    override var idKey: Long = -1,
    var userId: Long,
    var report: String
) : DbModel() {

    override fun toList() = listOf(
        EventParam("userId", LongValue(userId)),
        EventParam("report", StringValue(report))
    )

    override fun getModelColumnsTypes() = columnsTypes

    companion object {
        /**
         * Both userId and report are read as required, so the record must hold all three columns.
         */
        fun init(records: SqlRecord): DbModel =
            Report(records.getLong("_id"), records.getLong("userId"), records.getString("report"))

        val columnsTypes: List<QueryColumn>
            get() = listOf(
                QueryColumn("_id", NumericColumnType),
                QueryColumn("userId", NumericColumnType),
                QueryColumn("report", TextColumnType)
            )
    }
}
