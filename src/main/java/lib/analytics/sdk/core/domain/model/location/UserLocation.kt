/*
 * A latitude and longitude pair, both doubles.
 */
package lib.analytics.sdk.core.domain.model.location

data class UserLocation(val latitude: Double, val longitude: Double)
