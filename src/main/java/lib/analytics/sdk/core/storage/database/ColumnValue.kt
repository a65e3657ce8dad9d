/*
 * Wraps SQL column values as a Long, a String or null, with helpers that turn nullable Longs into
 * a value or NullValue and turn Booleans into 1 or 0.
 */
package lib.analytics.sdk.core.storage.database

sealed class ColumnValue {
    data class LongValue(val value: Long) : ColumnValue()
    data class StringValue(val value: String) : ColumnValue()
    object NullValue : ColumnValue()
}

fun Long?.toColumn(): ColumnValue = this?.let { ColumnValue.LongValue(it) } ?: ColumnValue.NullValue

fun Boolean.toColumn(): ColumnValue = ColumnValue.LongValue(if (this) 1 else 0)
