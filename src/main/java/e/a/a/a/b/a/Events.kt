/*
 * Event types, each pairing a short code with a JSON body that is built anew on every read of
 * json.
 */
package e.a.a.a.b.a

import lib.analytics.sdk.core.domain.model.AnalyticsEvent
import lib.analytics.sdk.core.domain.model.ResourceAmounts
import lib.analytics.sdk.core.domain.model.people.PeopleParameter
import org.json.JSONObject

class AliveEvent : AnalyticsEvent {
    override val code = "al"
    /**
     * Built on read, so the timestamp is the time json is read, not the time the event was
     * created.
     */
    override val json: String
        get() = JSONObject().put("timestamp", System.currentTimeMillis()).toString()
}

class SessionStartEvent(private val sessionId: Long?) : AnalyticsEvent {
    override val code = "ss"
    /**
     * A null sessionId makes JSONObject.put leave the key out, so the body is then {}.
     */
    override val json: String
        get() = JSONObject().put("sessionId", sessionId).toString()
}

class UserEngagementEvent(private val sessionId: Long?, private val length: Long) : AnalyticsEvent {
    override val code = "ue"
    override val json: String
        get() = JSONObject().put("sessionId", sessionId).put("length", length).toString()
}

class CurrencyAccrualEvent(
    private val earned: Map<String, ResourceAmounts?>?,
    private val bought: Map<String, ResourceAmounts?>?
) : AnalyticsEvent {
    override val code = "ca"
    override val json: String
        get() = JSONObject().put("earned", bySource(earned)).put("bought", bySource(bought)).toString()

    /**
     * A null map gives an empty object, and a source mapped to null gives {} under its name: with
     * earned null, the body holds "earned":{}.
     */
    private fun bySource(resources: Map<String, ResourceAmounts?>?) =
        JSONObject((resources ?: emptyMap()).mapValues { JSONObject(it.value?.amounts ?: emptyMap<String, Long>()) })
}

// cleared tells that the card was cleared; otherwise the card's parameters, nulls included.
class PeopleCardEvent(
    private val parameters: Map<String, PeopleParameter>,
    private val cleared: Boolean = false
) : AnalyticsEvent {
    override val code = "pc"
    /**
     * JSONObject.NULL keeps a null parameter in the card as an explicit null, where a plain null
     * would drop the key.
     */
    override val json: String
        get() = JSONObject()
            .put("cleared", cleared)
            .put("card", JSONObject(parameters.mapValues { it.value.value ?: JSONObject.NULL }))
            .toString()
}
