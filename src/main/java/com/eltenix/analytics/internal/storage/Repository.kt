/*
 * Maps one SQLite table to DbModel objects. Each row becomes a SqlRecord of typed column values,
 * and the init function builds the model from it; writes turn the model's toList into
 * ContentValues. Registering the columns with Database in init is what gets the table created.
 * Every select is ordered by _id, so results come back in insertion order.
 */
package com.eltenix.analytics.internal.storage

import android.content.ContentValues
import com.eltenix.analytics.internal.domain.DbModel
import lib.analytics.sdk.core.storage.database.ColumnValue
import lib.analytics.sdk.core.storage.database.DeleteMode
import lib.analytics.sdk.core.storage.database.NumericColumnType
import lib.analytics.sdk.core.storage.database.QueryColumn
import sdk.core.internal.impl.storage.sqlite.SqlRecord

class Repository(
    private val database: Database,
    private val table: String,
    private val columns: List<QueryColumn>,
    private val init: (SqlRecord) -> DbModel
) : IRepository {

    init {
        database.tables[table] = columns
    }

    /**
     * Reads only the columns passed in, so the init function must find every name it asks for
     * among them.
     */
    override fun getAll(columns: List<QueryColumn>): List<DbModel> = select(columns, null, null)

    /**
     * Matches one column and returns the match with the lowest _id, or null when no row matches.
     */
    override fun get(param: EventParam): DbModel? =
        select(columns, "${param.name} = ?", arrayOf(argument(param.value))).firstOrNull()

    override fun insert(model: DbModel) {
        // SQLiteDatabase.insert returns -1 on failure, so in that case idKey holds -1.
        model.idKey = database.writableDatabase.insert(table, null, contentValues(model.toList()))
    }

    override fun update(params: List<EventParam>, model: DbModel) {
        database.writableDatabase.update(
            table,
            contentValues(model.toList()),
            params.joinToString(" AND ") { "${it.name} = ?" },
            params.map { argument(it.value) }.toTypedArray()
        )
    }

    override fun delete(models: List<DbModel>, params: List<EventParam>, mode: DeleteMode) =
        deleteByKey(params, mode)

    /**
     * Runs one DELETE per condition, so the conditions act as OR: params for ids 3 and 7 remove
     * both rows.
     */
    override fun deleteByKey(params: List<EventParam>, mode: DeleteMode) {
        params.forEach {
            database.writableDatabase.delete(table, "${it.name} = ?", arrayOf(argument(it.value)))
        }
    }

    override fun deleteAll() {
        database.writableDatabase.delete(table, null, null)
    }

    private fun select(columns: List<QueryColumn>, where: String?, arguments: Array<String>?): List<DbModel> =
        database.readableDatabase.query(table, columns.map { it.name }.toTypedArray(), where, arguments, null, null, "_id")
            .use { cursor ->
                val models = ArrayList<DbModel>()
                while (cursor.moveToNext()) {
                    // Values are read by position, which matches the order of the columns array
                    // given to query.
                    models += init(SqlRecord(columns.withIndex().associate { (index, column) ->
                        column.name to when {
                            cursor.isNull(index) -> ColumnValue.NullValue
                            column.type == NumericColumnType -> ColumnValue.LongValue(cursor.getLong(index))
                            else -> ColumnValue.StringValue(cursor.getString(index))
                        }
                    }))
                }
                models
            }

    private fun argument(value: ColumnValue) = when (value) {
        is ColumnValue.LongValue -> value.value.toString()
        is ColumnValue.StringValue -> value.value
        // A null value becomes an empty-string argument, so a condition on it compares against
        // empty text rather than matching NULL.
        ColumnValue.NullValue -> ""
    }

    private fun contentValues(params: List<EventParam>) = ContentValues().apply {
        params.forEach {
            when (val value = it.value) {
                is ColumnValue.LongValue -> put(it.name, value.value)
                is ColumnValue.StringValue -> put(it.name, value.value)
                ColumnValue.NullValue -> putNull(it.name)
            }
        }
    }
}
