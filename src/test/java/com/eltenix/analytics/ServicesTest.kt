/*
 * Checks services reached through a started AnalyticsLogic: the people card, level resources,
 * project and user state kept across restarts, the anti-cheat service and the subscription history
 * mark. Restarts go through TestSdk.start, so whatever is asserted after one must have come back
 * from storage rather than from memory.
 */
package com.eltenix.analytics

import android.os.Build
import com.eltenix.analytics.external.anticheat.DTDVerifyResponse
import com.eltenix.analytics.internal.core.Core
import lib.analytics.sdk.core.anticheat.receipt.PurchaseReceipt
import lib.analytics.sdk.core.domain.model.ResourceAmounts
import lib.analytics.sdk.core.domain.model.location.UserLocation
import lib.analytics.sdk.core.domain.model.people.PeopleParameter
import lib.analytics.sdk.core.domain.model.resources.LevelResource
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ServicesTest {
    private val server = TestSdk.server

    @Test
    fun peopleCardKeepsUnsetNullsUntilSentAndTellsWhenCleared() {
        val logic = TestSdk.start()!!
        val card = logic.cardService
        card.setValue("name", PeopleParameter("Ann"))
        card.increment("score", PeopleParameter(2))
        card.increment("score", PeopleParameter(3))
        card.increment("ratio", PeopleParameter(0.5))
        // Increments add up, so score becomes 2 + 3 = 5. Unsetting name hides it from
        // getParameters(), but getParameters(true) still holds it as PeopleParameter(null), so the
        // removal itself gets sent.
        card.unset(listOf("name"))
        assertEquals(mapOf("score" to PeopleParameter(5), "ratio" to PeopleParameter(0.5)), card.getParameters())
        assertEquals(PeopleParameter(null), card.getParameters(true)["name"])
        assertTrue(card.isNeedToSend())

        // After sending, "name" appears in the card as an explicit JSON null and the pending unset
        // is gone, so nothing is left to send.
        logic.sendBufferedEvents()
        val sent = server.events.last().getJSONObject("data").getJSONObject("card")
        assertTrue(sent.has("name") && sent.isNull("name"))
        assertFalse(card.isNeedToSend())
        assertFalse(card.getParameters(true).containsKey("name"))

        // isNeedToClear reads false right after clearUser. Even so, the next send carries
        // "cleared" true, and the card's parameters end up empty.
        card.clearUser()
        assertFalse(card.isNeedToClear())
        logic.sendBufferedEvents()
        assertTrue(server.events.last().getJSONObject("data").getBoolean("cleared"))
        assertEquals(emptyMap<String, PeopleParameter>(), card.getParameters(true))
    }

    @Test
    fun levelResourcesMergeByNameWhileAggregationIsOn() {
        val logic = TestSdk.start()!!
        val resources = logic.levelResources
        // While aggregation is on, the two gold entries merge per kind: earned 5 + 3 = 8, spent 2
        // and bought 1. After resourceAggregation(false), the gems entry is expected not to appear
        // in these totals.
        resources.addLevelResource(LevelResource(name = "gold", earned = 5, spent = 2))
        resources.addLevelResource(LevelResource(name = "gold", earned = 3, bought = 1))
        logic.userLogic.resourceAggregation(false)
        resources.addLevelResource(LevelResource(name = "gems", earned = 9))
        assertEquals(ResourceAmounts(mapOf("gold" to 8L)), resources.earnedResources)
        assertEquals(ResourceAmounts(mapOf("gold" to 2L)), resources.spendResources)
        assertEquals(ResourceAmounts(mapOf("gold" to 1L)), resources.boughtResources)
        resources.clearLevelResources()
        assertEquals(ResourceAmounts(emptyMap()), resources.earnedResources)
    }

    @Test
    fun projectAndUserStateAreKept() {
        val logic = TestSdk.start(userId = "player")!!
        val project = logic.projectService
        // Marking order o1 makes getActualPurchaseList drop it. The null entry is dropped too,
        // leaving only o2.
        project.markCurrencyPayment("o1")
        val purchases = listOf(JSONObject().put("orderId", "o1"), null, JSONObject().put("orderId", "o2"))
        assertEquals(listOf("o2"), project.getActualPurchaseList(purchases).map { it!!.orderId })
        assertEquals("912af0dff974604f1321254ca8ff38b6", project.obfuscatedAccountId)
        val device = project.deviceInfo
        assertEquals(Build.MODEL, device.model)
        logic.userLogic.setUserLevel(5)
        logic.userLogic.markTutorialStep(3)
        logic.userLogic.activateLocation(UserLocation(1.5, 2.5))
        assertEquals(UserLocation(1.5, 2.5), logic.userLogic.getLocation())
        // clearLocation makes getLocation return null.
        logic.userLogic.clearLocation()
        assertNull(logic.userLogic.getLocation())

        // A second start with the same user reloads state from storage. Device info, uuid, the o1
        // payment mark, level 5 and tutorial step 3 must match, while step 4 was never marked.
        val restarted = TestSdk.start(userId = "player")!!
        assertEquals(device, restarted.projectService.deviceInfo)
        assertEquals(project.deviceIdentifiers.uuid, restarted.projectService.deviceIdentifiers.uuid)
        assertTrue(restarted.projectService.isCurrencyPaymentMarked("o1"))
        assertEquals(5, restarted.userLogic.getUserLevel())
        assertTrue(restarted.userLogic.isTutorialStepMarked(3))
        assertFalse(restarted.userLogic.isTutorialStepMarked(4))
    }

    @Test
    fun antiCheatKeepsTimeAndAsksTheServer() {
        TestSdk.start()
        val antiCheat = Core.antiCheatLogic.antiCheatService!!
        // The saved time 123 must read back unchanged, and the server time must be positive.
        antiCheat.saveTime(123)
        assertEquals(123, antiCheat.receiveSavedTime())
        assertTrue(antiCheat.receiveServerTime() > 0)
        val receipt = PurchaseReceipt("receipt", "signature")
        // With the server's default receipt answer the receipt is Invalid. It becomes Valid once
        // receiptsValid is set, and Unverified while the server is unreachable.
        assertEquals(DTDVerifyResponse.Invalid, antiCheat.receiveReceiptStatus(receipt))
        server.receiptsValid = true
        assertEquals(DTDVerifyResponse.Valid, antiCheat.receiveReceiptStatus(receipt))
        server.available = false
        assertEquals(DTDVerifyResponse.Unverified, antiCheat.receiveReceiptStatus(receipt))
        // Restores availability, since the same server object serves every later test.
        server.available = true
    }

    @Test
    fun subscriptionMarkIsResetByTheConfigFlag() {
        val subscriptions = TestSdk.start()!!.subscriptionService
        // History restore is needed until markAsSendRestoredHistory is called. A restart whose
        // config has resetSubscriptionHistory true makes it needed again.
        assertTrue(subscriptions.isNeedRestoreHistory())
        subscriptions.markAsSendRestoredHistory()
        assertFalse(subscriptions.isNeedRestoreHistory())
        val restarted = TestSdk.start(config = JSONObject().put("resetSubscriptionHistory", true))!!
        assertTrue(restarted.subscriptionService.isNeedRestoreHistory())
    }
}
