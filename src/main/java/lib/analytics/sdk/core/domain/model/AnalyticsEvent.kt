/*
 * An event is a short code plus a JSON body string.
 */
package lib.analytics.sdk.core.domain.model

interface AnalyticsEvent {
    val code: String
    val json: String
}
