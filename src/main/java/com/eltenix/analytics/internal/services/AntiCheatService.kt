/*
 * Gives anti-cheat checks a persisted saved time on the active project and passes receipt and
 * server time requests to Backend, whose HTTP calls block the calling thread.
 */
package com.eltenix.analytics.internal.services

import com.eltenix.analytics.external.anticheat.DTDVerifyResponse
import com.eltenix.analytics.internal.backend.Backend
import com.eltenix.analytics.internal.managers.IStateManager
import com.eltenix.analytics.internal.storage.IRepository
import com.eltenix.analytics.internal.storage.updateByKey
import lib.analytics.sdk.core.anticheat.receipt.PurchaseReceipt

internal class AntiCheatService(
    private val stateManager: IStateManager,
    private val projectRepository: IRepository,
    private val backend: Backend
) : IAntiCheatService {

    override fun saveTime(time: Long) {
        // Set on the in-memory project and then saved, so receiveSavedTime sees it at once.
        stateManager.activeProject.savedTime = time
        projectRepository.updateByKey(stateManager.activeProject)
    }

    override fun receiveSavedTime() = stateManager.activeProject.savedTime

    /**
     * Unverified when the request fails.
     */
    override fun receiveReceiptStatus(receipt: PurchaseReceipt): DTDVerifyResponse = backend.verifyReceipt(receipt)

    // -1 when the server cannot be reached.
    override fun receiveServerTime() = backend.serverTime() ?: -1
}
