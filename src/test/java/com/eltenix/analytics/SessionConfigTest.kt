/*
 * Checks the session events produced by the activity lifecycle, and how a server config changes a
 * restart: user counting, removal of inactive users, logging of identifiers and exclusion of
 * events.
 */
package com.eltenix.analytics

import android.app.Activity
import e.a.a.a.b.a.AliveEvent
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SessionConfigTest {
    private val server = TestSdk.server

    @Test
    fun foregroundAndBackgroundGiveSessionStartAndEngagement() {
        val before = server.events.size
        // Building, pausing and stopping an Activity brings the app to the foreground and then the
        // background. This is expected to give "ss" and then "ue", with a non-negative "length".
        TestSdk.start(config = JSONObject().put("sessionTimeout", 1))
        Robolectric.buildActivity(Activity::class.java).setup().pause().stop()
        TestSdk.drain()
        assertEquals(listOf("ss", "ue"), TestSdk.eventCodes().drop(before))
        assertTrue(server.events.last().getJSONObject("data").getLong("length") >= 0)

        // After sleeping 20 ms, a second foreground and background round is expected to give a new
        // "ss" and "ue" pair under the sessionTimeout of 1 set in the config.
        Thread.sleep(20)
        Robolectric.buildActivity(Activity::class.java).setup().pause().stop()
        TestSdk.drain()
        assertEquals(listOf("ss", "ue", "ss", "ue"), TestSdk.eventCodes().drop(before))
    }

    @Test
    fun serverConfigIsAppliedIdsKeptAndInactiveUsersRemoved() {
        val logic = TestSdk.start(userId = "ann")!!
        // ann has backend ids after start, but bob, just activated, has none yet. An AliveEvent is
        // then buffered for ann.
        assertTrue(logic.userLogic.hasBackendIds())
        val ann = logic.userLogic.getAllUsers().single()
        logic.userLogic.activateUser("bob")
        assertFalse(logic.userLogic.hasBackendIds())
        logic.eventsService.addEvent(AliveEvent(), ann)

        val config = JSONObject().put("countForRequest", 2).put("userCounting", false)
            .put("exclude", JSONObject().put("all", true))
        val reports = server.reports.size
        // The restart as bob, with userCounting false, is expected to remove ann, whose buffered
        // event then never reaches a report.
        val restarted = TestSdk.start(userId = "bob", config = config)!!
        assertFalse(restarted.projectService.isUserCounting)
        assertEquals(listOf("bob"), restarted.userLogic.getAllUsers().map { it.userId })
        assertFalse(server.reports.drop(reports).any { it.getString("userId") == "ann" })
        val ids = restarted.projectService.deviceIdentifiers
        // The log must contain the identifiers line built from the restarted project's
        // application, device and user ids.
        assertTrue(TestSdk.messages.any { it.endsWith("application ${ids.applicationId}, device ${ids.deviceId}, user ${ids.userId}") })
        val sent = server.events.size
        // exclude all comes from the config, so this new event must not be sent.
        restarted.eventsService.addEvent(AliveEvent())
        restarted.sendBufferedEvents()
        assertEquals(sent, server.events.size)
    }
}
