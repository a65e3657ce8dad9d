/*
 * Keeps the active user's parameters in a PeopleCard row and flags whether it needs sending or
 * clearing. setValue, increment and unset go through change, which reads the card into an ordered
 * map, applies the edit and writes it back with isNew set; clearUser writes an empty card marked
 * cleared. unmarkUpdated and unmarkCleared reset those flags.
 */
package com.eltenix.analytics.internal.services

import com.eltenix.analytics.internal.domain.User
import com.eltenix.analytics.internal.managers.IStateManager
import com.eltenix.analytics.internal.storage.IRepository
import com.eltenix.analytics.internal.storage.deleteByUsers
import com.eltenix.analytics.internal.storage.updateByKey
import helpers.common.extensions.strings.hashing.signAsMD5
import lib.analytics.sdk.core.domain.model.people.PeopleParameter
import org.json.JSONArray
import org.json.JSONObject
import sdk.core.internal.modules.entities.models.people.PeopleCard

/**
 * The active user's card is a JSON array of one-key objects, signed with its MD5. Unset keys stay
 * as nulls until removeNulls.
 */
internal class PeopleService(
    private val stateManager: IStateManager,
    private val peopleCardRepository: IRepository
) : IPeopleService {
    override var onClearedCard: (() -> Unit)? = null

    override fun isNeedToSend() = getCard().isNew

    override fun isNeedToClear() = getCard().isCleared

    /**
     * With isNeedAll false, keys holding null are left out; map order follows the card.
     */
    override fun getParameters(isNeedAll: Boolean): Map<String, PeopleParameter> =
        readCard(getCard()).filter { isNeedAll || it.value != null }.mapValues { PeopleParameter(it.value) }

    override fun removeNulls() {
        val card = getCard()
        // Keeps the current isNew flag, so dropping nulls alone never asks for a send.
        writeCard(card, readCard(card).filterValues { it != null }, card.isNew)
    }

    override fun setValue(key: String, parameter: PeopleParameter) = change { it[key] = parameter.value }

    override fun getValue(key: String, handler: (peopleParameter: PeopleParameter) -> Unit) =
        handler(PeopleParameter(readCard(getCard())[key]))

    override fun increment(key: String, value: PeopleParameter) = change {
        val old = it[key] as? Number
        val step = value.value as Number
        // Whole numbers stay whole: old 2 plus 3 gives 5, old 2 plus 1.5 gives 3.5. An absent or
        // non-numeric old value counts as zero, and step must be a Number or the cast throws.
        it[key] = if (listOf(old, step).all { number -> number == null || number is Int || number is Long })
            (old?.toLong() ?: 0) + step.toLong()
        else
            (old?.toDouble() ?: 0.0) + step.toDouble()
    }

    override fun unset(properties: List<String>) = change { map -> properties.forEach { map[it] = null } }

    override fun clearUser() {
        if (!stateManager.activeProject.trackingAvailable) return
        val card = getCard()
        card.isCleared = true
        // The empty card is written with isNew false, and card.isCleared is saved in the same
        // update.
        writeCard(card, emptyMap(), false)
        onClearedCard?.invoke()
    }

    override fun unmarkUpdated() {
        val card = getCard()
        card.isNew = false
        peopleCardRepository.updateByKey(card)
    }

    override fun unmarkCleared() {
        val card = getCard()
        card.isCleared = false
        peopleCardRepository.updateByKey(card)
    }

    override fun removeInactiveUsers(users: List<User>) = peopleCardRepository.deleteByUsers(users, "userKey")

    // Changes made while tracking is off are dropped.
    private fun change(block: (MutableMap<String, Any?>) -> Unit) {
        if (!stateManager.activeProject.trackingAvailable) return
        val card = getCard()
        writeCard(card, readCard(card).also(block), true)
    }

    /**
     * Loads all cards and matches the active user's idKey; if none exists an empty one is
     * inserted, so even a read can add a row.
     */
    private fun getCard(): PeopleCard {
        val userKey = stateManager.activeUser.idKey
        return (peopleCardRepository.getAll(PeopleCard.columnsTypes) as List<PeopleCard>)
            .find { it.userKey == userKey }
            ?: PeopleCard(
                projectId = stateManager.activeProject.idKey,
                userKey = userKey,
                userCard = "[]",
                userCardSign = "[]".signAsMD5(),
                isNew = false
            ).also { peopleCardRepository.insert(it) }
    }

    private fun readCard(card: PeopleCard): MutableMap<String, Any?> {
        val array = JSONArray(card.userCard)
        val map = LinkedHashMap<String, Any?>()
        for (index in 0 until array.length()) {
            val entry = array.getJSONObject(index)
            // Each element must hold at least one key, and only its first key is read; a repeated
            // key overwrites the earlier value.
            val key = entry.keys().next()
            map[key] = if (entry.isNull(key)) null else entry.get(key)
        }
        return map
    }

    private fun writeCard(card: PeopleCard, map: Map<String, Any?>, isNew: Boolean) {
        val array = JSONArray()
        // Null becomes JSONObject.NULL because put with null would drop the key and leave an empty
        // object that readCard cannot read.
        map.forEach { (key, value) -> array.put(JSONObject().put(key, value ?: JSONObject.NULL)) }
        card.userCard = array.toString()
        // The sign is recomputed on every write so it always matches the stored text.
        card.userCardSign = card.userCard.signAsMD5()
        card.isNew = isNew
        peopleCardRepository.updateByKey(card)
    }
}
