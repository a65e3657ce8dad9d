/*
 * Pairs a column name with its SQL type name, INTEGER or TEXT.
 */
package lib.analytics.sdk.core.storage.database

sealed class ColumnType(val sqlType: String)

object NumericColumnType : ColumnType("INTEGER")

object TextColumnType : ColumnType("TEXT")

class QueryColumn(val name: String, val type: ColumnType)
