/*
 * Pairs a column name with a value, used for row data and for WHERE conditions.
 */
package com.eltenix.analytics.internal.storage

import lib.analytics.sdk.core.storage.database.ColumnValue

class EventParam(val name: String, var value: ColumnValue)

fun List<EventParam>.containsName(name: String): EventParam? = find { it.name == name }
