/*
 * Tests user switching, default user handling, the storage repository, and migration of legacy
 * data from SharedPreferences and from a Java-serialized UsersStorages file. UsersStorage and
 * DataStorage give that file the fields LegacyDataReader looks for. assertMigrated checks the
 * values every successful migration must leave behind.
 */
package com.eltenix.analytics

import android.content.Context
import com.eltenix.analytics.internal.core.CoreFactory
import com.eltenix.analytics.internal.domain.Project
import com.eltenix.analytics.internal.domain.User
import com.eltenix.analytics.internal.managers.CoreManager
import com.eltenix.analytics.internal.storage.EventParam
import e.a.a.a.d.a.AnalyticsLogic
import lib.analytics.sdk.core.domain.model.people.PeopleParameter
import lib.analytics.sdk.core.storage.database.ColumnValue
import lib.analytics.sdk.core.storage.database.DeleteMode
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import sdk.core.internal.modules.entities.models.people.PeopleCard
import java.io.File
import java.io.ObjectOutputStream
import java.io.Serializable

// The shape of the old version's UsersStorages file.
class UsersStorage(val activeUserId: String, val trackingStatus: Int, val storages: HashMap<String, DataStorage>) : Serializable

/**
 * These field names match the four that LegacyDataReader.restoreStorage copies. activeUserId is
 * UsersStorage's only String field, which is the one takeActiveUser reads.
 */
class DataStorage(
    val level: Int,
    val tutorCompletedSteps: ArrayList<Int>,
    val userCard: HashMap<String, Any>,
    val transactionIds: ArrayList<String>
) : Serializable

@RunWith(RobolectricTestRunner::class)
class UsersTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun anotherUserIdFollowsUserCounting() {
        val users = TestSdk.start()!!.userLogic
        assertTrue(users.isDefaultUser)
        val uuid = users.getActiveUserId()
        // Activating ann replaces the default user and keeps its uuid as previousUserId. Switching
        // to bob and back to ann reuses ann's row, so two users remain and ann is active.
        users.activateUser("ann")
        assertEquals(listOf("ann" to uuid), users.getAllUsers().map { it.userId to it.previousUserId })
        users.activateUser("bob")
        users.activateUser("ann")
        assertEquals(listOf("ann", "bob"), users.getAllUsers().map { it.userId })
        assertEquals("ann", users.getActiveUserId())
        // Renames the first stored user, ann, to ann2.
        users.replaceUserId(users.getAllUsers().first(), "ann2")

        // With userCounting false, a restart keeps ann2 active, and activating carl replaces ann2
        // rather than adding a user.
        val restarted = TestSdk.start(config = JSONObject().put("userCounting", false))!!.userLogic
        assertEquals("ann2", restarted.getActiveUserId())
        restarted.activateUser("carl")
        assertEquals(listOf("carl" to "ann2"), restarted.getAllUsers().map { it.userId to it.previousUserId })
    }

    @Test
    fun defaultUserIsKeptUntilANamedOneTakesItsPlace() {
        // Uses CoreManager directly with the factory's storages, without calling initialize.
        val factory = CoreFactory(app)
        val core = CoreManager("key", factory.projectStorage, factory.userStorage)
        val project = core.createOrActivateProject()
        // createOrActivateProject returns the same project twice. Asked again with "other", the
        // default user keeps its first id "device".
        assertEquals(project.idKey, core.createOrActivateProject().idKey)
        val default = core.createOrActivateDefaultUser("device", project)
        assertEquals("device", core.createOrActivateDefaultUser("other", project).userId)
        val named = core.createOrActivateUser("zoe", project, false)
        // The named user takes over the default user's row, so a later default request creates a
        // new row.
        assertEquals(default.idKey, named.idKey)
        assertNotEquals(named.idKey, core.createOrActivateDefaultUser("device", project).idKey)
    }

    @Test
    fun repositoryKeysRowsAndTouchesOnlyMatchingOnes() {
        val users = CoreFactory(app).userStorage
        val (ann, bob) = listOf("ann", "bob").map { User(projectId = 1, userId = it, isDefaultUser = false).also(users::insert) }
        // insert assigns keys above 0 that increase with each row.
        assertTrue(ann.idKey > 0 && bob.idKey > ann.idKey)
        ann.level = 7
        // The update keyed on "_id" changes only ann, and bob is read back with level 1.
        users.update(listOf(EventParam("_id", ColumnValue.LongValue(ann.idKey))), ann)
        assertEquals(listOf(7, 1), (users.getAll(User.columnsTypes) as List<User>).map { it.level })
        val params = listOf("bob", "carl").map { EventParam("userId", ColumnValue.StringValue(it)) }
        // bob is deleted, while carl matches no row and changes nothing. ann was inserted without
        // a previousUserId and reads it back as null.
        users.deleteByKey(params, DeleteMode.JEST_ONE)
        val left = users.getAll(User.columnsTypes) as List<User>
        assertEquals(listOf("ann"), left.map { it.userId })
        assertNull(left[0].previousUserId)
    }

    @Test
    fun prefsDataBecomesUserMarksCardAndMigratedProject() {
        val data = JSONObject().put("level", 4).put("userId", "old").put("trackingAvailable", true)
            .put("tutorCompletedSteps", JSONArray().put(2)).put("userCard", JSONObject().put("name", "Ann"))
            .put("transactionIds", JSONArray().put("t1"))
        // The legacy JSON is stored under the key "app-key". A start under another key runs first,
        // and then the start under "app-key" must migrate it.
        prefs().putString("app-key", data.toString()).commit()
        TestSdk.start(appKey = "first")
        assertMigrated(TestSdk.start()!!)
    }

    @Test
    fun legacyUsersStorageFileIsMigrated() {
        val storage = DataStorage(4, arrayListOf(2), hashMapOf("name" to "Ann"), arrayListOf("t1"))
        // Writes UsersStorages1 by Java serialization, with active user "old", tracking status 1
        // and one DataStorage.
        ObjectOutputStream(File(app.filesDir, "UsersStorages1").outputStream()).use {
            it.writeObject(UsersStorage("old", 1, hashMapOf("old" to storage)))
        }
        assertMigrated(TestSdk.start()!!)
    }

    @Test
    fun migrationWithoutLevelOrUserIdIsRefused() {
        // One entry lacks level and the other lacks userId. Each start must log its own "Migration
        // failed" reason and leave its project unmigrated.
        prefs().putString("no-level", JSONObject().put("userId", "old").toString())
            .putString("no-user", JSONObject().put("level", 2).toString()).commit()
        TestSdk.start(appKey = "no-level")
        TestSdk.start(appKey = "no-user")
        assertTrue(TestSdk.messages.any { it.endsWith("Migration failed: level not found") })
        assertTrue(TestSdk.messages.any { it.endsWith("Migration failed: userId not found") })
        assertFalse(project("no-level").isMigrated || project("no-user").isMigrated)
    }

    /**
     * Expects user "old" to be active at level 4, with tutorial step 2 and payment t1 marked, card
     * name "Ann", and the "app-key" project migrated. The stored card holding "Ann" must also
     * belong to that project's key.
     */
    private fun assertMigrated(logic: AnalyticsLogic) {
        assertEquals("old", logic.userLogic.getActiveUserId())
        assertEquals(4, logic.userLogic.getUserLevel())
        assertTrue(logic.userLogic.isTutorialStepMarked(2))
        assertTrue(logic.projectService.isCurrencyPaymentMarked("t1"))
        assertEquals(PeopleParameter("Ann"), logic.cardService.getParameters()["name"])
        assertTrue(project("app-key").isMigrated)
        val card = (CoreFactory(app).peopleCardStorage.getAll(PeopleCard.columnsTypes) as List<PeopleCard>).single { "Ann" in it.userCard }
        assertEquals(project("app-key").idKey, card.projectId)
    }

    /**
     * Opens an editor on the preferences file from which the migration data is expected to come.
     */
    private fun prefs() = app.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).edit()

    /**
     * Throws NoSuchElementException when no stored project has that key.
     */
    private fun project(key: String) =
        (CoreFactory(app).projectStorage.getAll(Project.columnsTypes) as List<Project>).first { it.applicationKey == key }
}
