/*
 * Stores one user row tied to a project by projectId: its ids, level, resource-aggregation switch
 * and session timing. toList writes every field but idKey, init rebuilds a User from a record by
 * the same column names, and columnsTypes lists the schema with _id first, so all three change
 * together. The session fields are kept by ActivityService, which sets sessionStart on entering
 * the foreground, clears it and records lastBackgroundTime on leaving, and starts a new sessionId
 * when the gap exceeds the session timeout.
 */
package com.eltenix.analytics.internal.domain

import com.eltenix.analytics.internal.storage.EventParam
import lib.analytics.sdk.core.storage.database.ColumnValue
import lib.analytics.sdk.core.storage.database.ColumnValue.LongValue
import lib.analytics.sdk.core.storage.database.ColumnValue.StringValue
import lib.analytics.sdk.core.storage.database.NumericColumnType
import lib.analytics.sdk.core.storage.database.QueryColumn
import lib.analytics.sdk.core.storage.database.TextColumnType
import lib.analytics.sdk.core.storage.database.toColumn
import sdk.core.internal.impl.storage.sqlite.SqlRecord

/**
 * resourceAggregation false makes LevelResourceService ignore new resources for this user;
 * sessionId holds the millisecond start time of the current session.
 */
class User(
    override var idKey: Long = -1,
    var projectId: Long,
    var userId: String,
    var previousUserId: String? = null,
    var isDefaultUser: Boolean,
    var level: Int = 1,
    var resourceAggregation: Boolean = true,
    var sessionId: Long? = null,
    var sessionStart: Long? = null,
    var lastBackgroundTime: Long? = null
) : DbModel() {

    /**
     * A null previousUserId becomes NullValue, and level is widened to Long for its numeric
     * column.
     */
    override fun toList() = listOf(
        EventParam("projectId", LongValue(projectId)),
        EventParam("userId", StringValue(userId)),
        EventParam("previousUserId", previousUserId?.let { StringValue(it) } ?: ColumnValue.NullValue),
        EventParam("isDefaultUser", isDefaultUser.toColumn()),
        EventParam("level", LongValue(level.toLong())),
        EventParam("resourceAggregation", resourceAggregation.toColumn()),
        EventParam("sessionId", sessionId.toColumn()),
        EventParam("sessionStart", sessionStart.toColumn()),
        EventParam("lastBackgroundTime", lastBackgroundTime.toColumn())
    )

    override fun getModelColumnsTypes() = columnsTypes

    companion object {
        /**
         * previousUserId reads back as null for any column value other than StringValue, and level
         * is narrowed back to Int.
         */
        fun init(records: SqlRecord): DbModel =
            User(
                idKey = records.getLong("_id"),
                projectId = records.getLong("projectId"),
                userId = records.getString("userId"),
                previousUserId = (records.getColumn("previousUserId") as? StringValue)?.value,
                isDefaultUser = records.getBoolean("isDefaultUser"),
                level = records.getLong("level").toInt(),
                resourceAggregation = records.getBoolean("resourceAggregation"),
                sessionId = records.getLongOrNull("sessionId"),
                sessionStart = records.getLongOrNull("sessionStart"),
                lastBackgroundTime = records.getLongOrNull("lastBackgroundTime")
            )

        val columnsTypes: List<QueryColumn>
            get() = listOf(
                QueryColumn("_id", NumericColumnType),
                QueryColumn("projectId", NumericColumnType),
                QueryColumn("userId", TextColumnType),
                QueryColumn("previousUserId", TextColumnType),
                QueryColumn("isDefaultUser", NumericColumnType),
                QueryColumn("level", NumericColumnType),
                QueryColumn("resourceAggregation", NumericColumnType),
                QueryColumn("sessionId", NumericColumnType),
                QueryColumn("sessionStart", NumericColumnType),
                QueryColumn("lastBackgroundTime", NumericColumnType)
            )
    }
}
