/*
 * Reports whether tracking is allowed, as a boolean under trackingAllowed.
 */
package e.a.a.a.b.a

import lib.analytics.sdk.core.domain.model.AnalyticsEvent
import org.json.JSONObject

class TrackingStatusEvent(private val status: Boolean) : AnalyticsEvent {
    override val code = "ts"
    override val json: String
        get() = JSONObject().put("trackingAllowed", status).toString()
}
