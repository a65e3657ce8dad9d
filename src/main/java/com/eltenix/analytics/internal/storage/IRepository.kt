/*
 * Declares the table access the services use, plus two helpers that build _id and user-key
 * conditions from models.
 */
package com.eltenix.analytics.internal.storage

import com.eltenix.analytics.internal.domain.DbModel
import com.eltenix.analytics.internal.domain.User
import lib.analytics.sdk.core.storage.database.ColumnValue
import lib.analytics.sdk.core.storage.database.DeleteMode
import lib.analytics.sdk.core.storage.database.QueryColumn

interface IRepository {
    fun getAll(columns: List<QueryColumn>): List<DbModel>
    fun get(param: EventParam): DbModel?
    // Sets model.idKey to the new row id.
    fun insert(model: DbModel)
    // Writes model.toList() into the rows matching all params.
    fun update(params: List<EventParam>, model: DbModel)
    fun delete(models: List<DbModel>, params: List<EventParam>, mode: DeleteMode)
    fun deleteByKey(params: List<EventParam>, mode: DeleteMode)
    fun deleteAll()
}

/**
 * Matches the row by the model's _id, so the model must have been read or inserted first to hold
 * its real idKey.
 */
fun IRepository.updateByKey(model: DbModel) =
    update(listOf(EventParam("_id", ColumnValue.LongValue(model.idKey))), model)

// Deletes the rows whose column holds any of the users' keys.
fun IRepository.deleteByUsers(users: List<User>, column: String) {
    val ids = users.map { EventParam(column, ColumnValue.LongValue(it.idKey)) }
    // An empty user list skips the delete, so nothing is removed.
    if (ids.isNotEmpty()) {
        delete(users, ids, DeleteMode.JEST_ONE)
    }
}
