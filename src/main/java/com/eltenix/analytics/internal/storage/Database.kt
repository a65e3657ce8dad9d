/*
 * Creates the SQLite schema from the tables map, which each Repository fills in its init block.
 * onCreate runs only when the database file is first created, so every repository must be built
 * before writableDatabase or readableDatabase is first opened, or its table will be missing.
 */
package com.eltenix.analytics.internal.storage

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import lib.analytics.sdk.core.storage.database.QueryColumn

// Creates every registered table, _id being the integer primary key.
class Database(context: Context) : SQLiteOpenHelper(context, "eltenix_analytics.db", null, 1) {
    val tables = LinkedHashMap<String, List<QueryColumn>>()

    override fun onCreate(db: SQLiteDatabase) {
        tables.forEach { (table, columns) ->
            val definitions = columns.joinToString {
                if (it.name == "_id") "_id INTEGER PRIMARY KEY AUTOINCREMENT" else "${it.name} ${it.type.sqlType}"
            }
            db.execSQL("CREATE TABLE $table ($definitions)")
        }
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) { }
}
