/*
 * Stores a project id and a tutorial step number as one row. The step is an Int in memory but is
 * written as a Long and narrowed back with toInt on read, so any value that started as an Int
 * survives the round trip. columnsTypes lists all three columns as INTEGER.
 */
package sdk.core.internal.modules.entities.models.tutorial

import com.eltenix.analytics.internal.domain.DbModel
import com.eltenix.analytics.internal.storage.EventParam
import lib.analytics.sdk.core.storage.database.ColumnValue.LongValue
import lib.analytics.sdk.core.storage.database.NumericColumnType
import lib.analytics.sdk.core.storage.database.QueryColumn
import sdk.core.internal.impl.storage.sqlite.SqlRecord

class TutorialMark(
    override var idKey: Long = -1,
    var projectId: Long,
    var step: Int
) : DbModel() {

    /**
     * For example, step 3 is written as LongValue(3L).
     */
    override fun toList() = listOf(
        EventParam("projectId", LongValue(projectId)),
        EventParam("step", LongValue(step.toLong()))
    )

    override fun getModelColumnsTypes() = columnsTypes

    companion object {
        /**
         * The positional order is idKey, projectId, step, matching the constructor.
         */
        fun init(records: SqlRecord): DbModel =
            TutorialMark(records.getLong("_id"), records.getLong("projectId"), records.getLong("step").toInt())

        val columnsTypes: List<QueryColumn>
            get() = listOf(
                QueryColumn("_id", NumericColumnType),
                QueryColumn("projectId", NumericColumnType),
                QueryColumn("step", NumericColumnType)
            )
    }
}
