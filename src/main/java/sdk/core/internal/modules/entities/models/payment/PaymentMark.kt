/*
 * Keeps a project id and an order id as one storage row. toList writes both values, init reads
 * them back together with the "_id" key, and columnsTypes lists the three columns, with orderId as
 * TEXT and the others as INTEGER, for queries over this table.
 */
package sdk.core.internal.modules.entities.models.payment

import com.eltenix.analytics.internal.domain.DbModel
import com.eltenix.analytics.internal.storage.EventParam
import lib.analytics.sdk.core.storage.database.ColumnValue.LongValue
import lib.analytics.sdk.core.storage.database.ColumnValue.StringValue
import lib.analytics.sdk.core.storage.database.NumericColumnType
import lib.analytics.sdk.core.storage.database.QueryColumn
import lib.analytics.sdk.core.storage.database.TextColumnType
import sdk.core.internal.impl.storage.sqlite.SqlRecord

class PaymentMark(
    override var idKey: Long = -1,
    var projectId: Long,
    var orderId: String
) : DbModel() {

    override fun toList() = listOf(
        EventParam("projectId", LongValue(projectId)),
        EventParam("orderId", StringValue(orderId))
    )

    override fun getModelColumnsTypes() = columnsTypes

    companion object {
        /**
         * The positional arguments follow the constructor order idKey, projectId, orderId.
         * Swapping the two Long reads would still compile but would mix up the key and the
         * project.
         */
        fun init(records: SqlRecord): DbModel =
            PaymentMark(records.getLong("_id"), records.getLong("projectId"), records.getString("orderId"))

        val columnsTypes: List<QueryColumn>
            get() = listOf(
                QueryColumn("_id", NumericColumnType),
                QueryColumn("projectId", NumericColumnType),
                QueryColumn("orderId", TextColumnType)
            )
    }
}
