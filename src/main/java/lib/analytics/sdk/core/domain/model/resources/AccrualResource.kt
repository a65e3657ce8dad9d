/*
 * A stored resource-accrual row. toList gives the column values for writes, and init rebuilds the
 * object from a SqlRecord read with columnsTypes. The type is stored as its enum ordinal, so
 * reordering the DTDAccrualType constants changes how stored rows read back.
 */
package lib.analytics.sdk.core.domain.model.resources

import com.eltenix.analytics.external.analytics.DTDAccrualType
import com.eltenix.analytics.internal.domain.DbModel
import com.eltenix.analytics.internal.storage.EventParam
import lib.analytics.sdk.core.storage.database.ColumnValue.LongValue
import lib.analytics.sdk.core.storage.database.ColumnValue.StringValue
import lib.analytics.sdk.core.storage.database.NumericColumnType
import lib.analytics.sdk.core.storage.database.QueryColumn
import lib.analytics.sdk.core.storage.database.TextColumnType
import sdk.core.internal.impl.storage.sqlite.SqlRecord

data class AccrualResource(
    override var idKey: Long = -1,
    var userId: Long = -1,
    var type: DTDAccrualType,
    var name: String,
    var amount: Long,
    var source: String,
    var timestamp: Long = System.currentTimeMillis()
) : DbModel() {

    /**
     * _id is left out, so inserts and updates never write it and SQLite assigns it; the names here
     * must match columnsTypes.
     */
    override fun toList() = listOf(
        EventParam("userId", LongValue(userId)),
        EventParam("type", LongValue(type.ordinal.toLong())),
        EventParam("name", StringValue(name)),
        EventParam("amount", LongValue(amount)),
        EventParam("source", StringValue(source)),
        EventParam("timestamp", LongValue(timestamp))
    )

    override fun getModelColumnsTypes() = columnsTypes

    companion object {
        /**
         * Reads type back as an index into DTDAccrualType.values(); a stored ordinal out of range
         * throws ArrayIndexOutOfBoundsException.
         */
        fun init(records: SqlRecord): DbModel =
            AccrualResource(
                idKey = records.getLong("_id"),
                userId = records.getLong("userId"),
                type = DTDAccrualType.values()[records.getLong("type").toInt()],
                name = records.getString("name"),
                amount = records.getLong("amount"),
                source = records.getString("source"),
                timestamp = records.getLong("timestamp")
            )

        /**
         * A getter, so each read builds a new list. _id comes first and is the column Database
         * turns into the autoincrement key.
         */
        val columnsTypes: List<QueryColumn>
            get() = listOf(
                QueryColumn("_id", NumericColumnType),
                QueryColumn("userId", NumericColumnType),
                QueryColumn("type", NumericColumnType),
                QueryColumn("name", TextColumnType),
                QueryColumn("amount", NumericColumnType),
                QueryColumn("source", TextColumnType),
                QueryColumn("timestamp", NumericColumnType)
            )
    }
}
