/*
 * Immutable device and app details, with the first start time as a Long.
 */
package lib.analytics.sdk.core.domain.model

data class DeviceInfo(
    val osVersion: String,
    val manufacturer: String,
    val model: String,
    val packageName: String,
    val firstStartTime: Long
)
