/*
 * Declares storage of a saved time, receipt verification returning a DTDVerifyResponse, and
 * retrieval of server time.
 */
package com.eltenix.analytics.internal.services

import com.eltenix.analytics.external.anticheat.DTDVerifyResponse

import lib.analytics.sdk.core.anticheat.receipt.PurchaseReceipt

internal interface IAntiCheatService {
    fun saveTime(time: Long)
    fun receiveSavedTime(): Long
    fun receiveReceiptStatus(receipt: PurchaseReceipt): DTDVerifyResponse
    fun receiveServerTime(): Long
}
