/*
 * Maps one level resource row (a user's per-name spent, earned and bought totals) to and from
 * storage. toList gives the values to write, keyed by column name. init rebuilds an object from a
 * read SqlRecord, and columnsTypes names the columns and their SQL types for queries. The "_id"
 * key is read back by init but is never among the values toList writes.
 */
package lib.analytics.sdk.core.domain.model.resources

import com.eltenix.analytics.internal.domain.DbModel
import com.eltenix.analytics.internal.storage.EventParam
import lib.analytics.sdk.core.storage.database.ColumnValue.LongValue
import lib.analytics.sdk.core.storage.database.ColumnValue.StringValue
import lib.analytics.sdk.core.storage.database.NumericColumnType
import lib.analytics.sdk.core.storage.database.QueryColumn
import lib.analytics.sdk.core.storage.database.TextColumnType
import sdk.core.internal.impl.storage.sqlite.SqlRecord

data class LevelResource(
    override var idKey: Long = -1,
    var userId: Long = -1,
    var name: String,
    var spent: Long = 0,
    var earned: Long = 0,
    var bought: Long = 0
) : DbModel() {

    /**
     * Names and order match columnsTypes without "_id". For LevelResource(name = "gold", earned =
     * 5) it yields userId -1, name "gold", spent 0, earned 5 and bought 0.
     */
    override fun toList() = listOf(
        EventParam("userId", LongValue(userId)),
        EventParam("name", StringValue(name)),
        EventParam("spent", LongValue(spent)),
        EventParam("earned", LongValue(earned)),
        EventParam("bought", LongValue(bought))
    )

    override fun getModelColumnsTypes() = columnsTypes

    companion object {
        /**
         * Every column must be present and non-null, since SqlRecord.getLong and getString cast
         * the value and throw ClassCastException otherwise.
         */
        fun init(records: SqlRecord): DbModel =
            LevelResource(
                idKey = records.getLong("_id"),
                userId = records.getLong("userId"),
                name = records.getString("name"),
                spent = records.getLong("spent"),
                earned = records.getLong("earned"),
                bought = records.getLong("bought")
            )

        /**
         * This is a getter, so each read builds a new list.
         */
        val columnsTypes: List<QueryColumn>
            get() = listOf(
                QueryColumn("_id", NumericColumnType),
                QueryColumn("userId", NumericColumnType),
                QueryColumn("name", TextColumnType),
                QueryColumn("spent", NumericColumnType),
                QueryColumn("earned", NumericColumnType),
                QueryColumn("bought", NumericColumnType)
            )
    }
}
