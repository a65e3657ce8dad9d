/*
 * Value type pairing a receipt string with its signature.
 */
package lib.analytics.sdk.core.anticheat.receipt

data class PurchaseReceipt(val receipt: String, val signature: String)
