/*
 * A purchase's orderId together with its full JSON text.
 */
package lib.analytics.sdk.core.domain.model.purchases

data class PurchaseItem(val orderId: String, val json: String)
