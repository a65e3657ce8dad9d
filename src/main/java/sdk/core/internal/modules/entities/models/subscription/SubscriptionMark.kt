/*
 * Stores a project id plus its row key. toList writes only projectId, init reads "_id" and
 * "projectId" back, and columnsTypes lists both as INTEGER for queries.
 */
package sdk.core.internal.modules.entities.models.subscription

import com.eltenix.analytics.internal.domain.DbModel
import com.eltenix.analytics.internal.storage.EventParam
import lib.analytics.sdk.core.storage.database.ColumnValue.LongValue
import lib.analytics.sdk.core.storage.database.NumericColumnType
import lib.analytics.sdk.core.storage.database.QueryColumn
import sdk.core.internal.impl.storage.sqlite.SqlRecord

// A project's row marks its restored subscription history as sent.
class SubscriptionMark(
    override var idKey: Long = -1,
    var projectId: Long
) : DbModel() {

    override fun toList() = listOf(EventParam("projectId", LongValue(projectId)))

    override fun getModelColumnsTypes() = columnsTypes

    companion object {
        /**
         * Both columns must hold non-null integers, or the cast in SqlRecord.getLong throws
         * ClassCastException.
         */
        fun init(records: SqlRecord): DbModel =
            SubscriptionMark(records.getLong("_id"), records.getLong("projectId"))

        /**
         * This is a getter, so each access builds a fresh list.
         */
        val columnsTypes: List<QueryColumn>
            get() = listOf(
                QueryColumn("_id", NumericColumnType),
                QueryColumn("projectId", NumericColumnType)
            )
    }
}
