/*
 * Stores a people card row: the project and user it belongs to, the card text and its sign, and
 * two flags. toList turns the flags into 1 or 0 through Boolean.toColumn. init reads them back
 * with SqlRecord.getBoolean, which treats only 1 as true, so each flag survives the round trip.
 * columnsTypes declares both flags as INTEGER to match.
 */
package sdk.core.internal.modules.entities.models.people

import com.eltenix.analytics.internal.domain.DbModel
import com.eltenix.analytics.internal.storage.EventParam
import lib.analytics.sdk.core.storage.database.ColumnValue.LongValue
import lib.analytics.sdk.core.storage.database.ColumnValue.StringValue
import lib.analytics.sdk.core.storage.database.NumericColumnType
import lib.analytics.sdk.core.storage.database.QueryColumn
import lib.analytics.sdk.core.storage.database.TextColumnType
import lib.analytics.sdk.core.storage.database.toColumn
import sdk.core.internal.impl.storage.sqlite.SqlRecord

class PeopleCard(
    override var idKey: Long = -1,
    var projectId: Long,
    var userKey: Long,
    var userCard: String,
    var userCardSign: String,
    var isNew: Boolean,
    var isCleared: Boolean = false
) : DbModel() {

    /**
     * For example, isNew = true and isCleared = false are written as LongValue(1) and
     * LongValue(0).
     */
    override fun toList() = listOf(
        EventParam("projectId", LongValue(projectId)),
        EventParam("userKey", LongValue(userKey)),
        EventParam("userCard", StringValue(userCard)),
        EventParam("userCardSign", StringValue(userCardSign)),
        EventParam("isNew", isNew.toColumn()),
        EventParam("isCleared", isCleared.toColumn())
    )

    override fun getModelColumnsTypes() = columnsTypes

    companion object {
        /**
         * All seven columns must be present and non-null, because a missing or null column makes
         * the cast inside SqlRecord throw.
         */
        fun init(records: SqlRecord): DbModel =
            PeopleCard(
                idKey = records.getLong("_id"),
                projectId = records.getLong("projectId"),
                userKey = records.getLong("userKey"),
                userCard = records.getString("userCard"),
                userCardSign = records.getString("userCardSign"),
                isNew = records.getBoolean("isNew"),
                isCleared = records.getBoolean("isCleared")
            )

        /**
         * These names must match the EventParam keys in toList, plus "_id", so that init finds
         * every column in a read record.
         */
        val columnsTypes: List<QueryColumn>
            get() = listOf(
                QueryColumn("_id", NumericColumnType),
                QueryColumn("projectId", NumericColumnType),
                QueryColumn("userKey", NumericColumnType),
                QueryColumn("userCard", TextColumnType),
                QueryColumn("userCardSign", TextColumnType),
                QueryColumn("isNew", NumericColumnType),
                QueryColumn("isCleared", NumericColumnType)
            )
    }
}
