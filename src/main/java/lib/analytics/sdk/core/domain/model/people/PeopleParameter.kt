/*
 * Wraps one people-card value of any type, null allowed.
 */
package lib.analytics.sdk.core.domain.model.people

data class PeopleParameter(val value: Any?)
