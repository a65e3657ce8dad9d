/*
 * Holds a map of String keys to Long amounts.
 */
package lib.analytics.sdk.core.domain.model

data class ResourceAmounts(val amounts: Map<String, Long>)
