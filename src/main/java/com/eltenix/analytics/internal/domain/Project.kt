/*
 * Stores one project row: its application key, active user, flags, saved time and server
 * configuration. toList writes every field except idKey, init rebuilds a Project from a record by
 * the same column names, and columnsTypes lists the schema with _id first, so all three must
 * change together when a field is added. The configuration is kept as JSON text through
 * ConfigEntry.toJson and read back with fromJson, so keys missing from older text fall back to
 * defaults.
 */
package com.eltenix.analytics.internal.domain

import com.eltenix.analytics.internal.backend.ConfigEntry
import com.eltenix.analytics.internal.storage.EventParam
import lib.analytics.sdk.core.storage.database.ColumnValue.LongValue
import lib.analytics.sdk.core.storage.database.ColumnValue.StringValue
import lib.analytics.sdk.core.storage.database.NumericColumnType
import lib.analytics.sdk.core.storage.database.QueryColumn
import lib.analytics.sdk.core.storage.database.TextColumnType
import lib.analytics.sdk.core.storage.database.toColumn
import org.json.JSONObject
import sdk.core.internal.impl.storage.sqlite.SqlRecord

/**
 * trackingAvailable false makes level resource and people card changes drop; savedTime is kept by
 * AntiCheatService and starts at 0.
 */
class Project(
    override var idKey: Long = -1,
    var applicationKey: String,
    var activeUserId: Long? = null,
    var isMigrated: Boolean = false,
    var trackingAvailable: Boolean = true,
    var isInitialized: Boolean = false,
    var isRefererSent: Boolean = false,
    var savedTime: Long = 0,
    var configuration: ConfigEntry = ConfigEntry()
) : DbModel() {

    /**
     * Order matches columnsTypes after _id; booleans go through toColumn into numeric columns.
     */
    override fun toList() = listOf(
        EventParam("applicationKey", StringValue(applicationKey)),
        EventParam("activeUserId", activeUserId.toColumn()),
        EventParam("isMigrated", isMigrated.toColumn()),
        EventParam("trackingAvailable", trackingAvailable.toColumn()),
        EventParam("isInitialized", isInitialized.toColumn()),
        EventParam("isRefererSent", isRefererSent.toColumn()),
        EventParam("savedTime", LongValue(savedTime)),
        EventParam("configuration", StringValue(configuration.toJson().toString()))
    )

    override fun getModelColumnsTypes() = columnsTypes

    companion object {
        /**
         * Every column must be present; only activeUserId may be null, and configuration text that
         * is not a JSON object throws.
         */
        fun init(records: SqlRecord): DbModel =
            Project(
                idKey = records.getLong("_id"),
                applicationKey = records.getString("applicationKey"),
                activeUserId = records.getLongOrNull("activeUserId"),
                isMigrated = records.getBoolean("isMigrated"),
                trackingAvailable = records.getBoolean("trackingAvailable"),
                isInitialized = records.getBoolean("isInitialized"),
                isRefererSent = records.getBoolean("isRefererSent"),
                savedTime = records.getLong("savedTime"),
                configuration = ConfigEntry.fromJson(JSONObject(records.getString("configuration")))
            )

        /**
         * A getter, so each read builds a new list.
         */
        val columnsTypes: List<QueryColumn>
            get() = listOf(
                QueryColumn("_id", NumericColumnType),
                QueryColumn("applicationKey", TextColumnType),
                QueryColumn("activeUserId", NumericColumnType),
                QueryColumn("isMigrated", NumericColumnType),
                QueryColumn("trackingAvailable", NumericColumnType),
                QueryColumn("isInitialized", NumericColumnType),
                QueryColumn("isRefererSent", NumericColumnType),
                QueryColumn("savedTime", NumericColumnType),
                QueryColumn("configuration", TextColumnType)
            )
    }
}
