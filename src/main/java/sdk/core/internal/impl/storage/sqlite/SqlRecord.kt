/*
 * Holds one read row as column values by name, and a missing column reads as NullValue.
 */
package sdk.core.internal.impl.storage.sqlite

import lib.analytics.sdk.core.storage.database.ColumnValue

class SqlRecord(private val columns: Map<String, ColumnValue>) {
    fun getColumn(name: String): ColumnValue = columns[name] ?: ColumnValue.NullValue

    /**
     * Throws ClassCastException when the column is missing, null or text; getLongOrNull returns
     * null in those cases instead.
     */
    fun getLong(name: String) = (getColumn(name) as ColumnValue.LongValue).value

    fun getLongOrNull(name: String) = (getColumn(name) as? ColumnValue.LongValue)?.value

    fun getString(name: String) = (getColumn(name) as ColumnValue.StringValue).value

    /**
     * Only 1 reads as true, so 0, 2 or -1 all read as false.
     */
    fun getBoolean(name: String) = getLong(name) == 1L
}
