/*
 * Copies one user's stored state into the database the first time a project is migrated.
 * migrateData reads a JSON object from shared preferences and falls back to a Java-serialized
 * legacy file read by readLegacyData. It then stores the user, payment marks, tutorial marks and
 * people card through coreFactory's storages. markMigrated runs last and sets isMigrated, which
 * makes later calls return early. migrateData catches and logs every exception, so a failure
 * leaves the project unmigrated.
 */
package com.eltenix.analytics.internal.migrator

import android.content.Context
import com.eltenix.analytics.internal.core.CoreFactory
import com.eltenix.analytics.internal.domain.Project
import com.eltenix.analytics.internal.domain.User
import com.eltenix.analytics.internal.logger.Logger
import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.utils.JsonPretty
import helpers.common.extensions.strings.hashing.signAsMD5
import sdk.core.internal.modules.entities.models.payment.PaymentMark
import sdk.core.internal.modules.entities.models.people.PeopleCard
import sdk.core.internal.modules.entities.models.tutorial.TutorialMark
import sdk.core.internal.modules.legacy.LegacyDataReader
import lib.analytics.sdk.core.storage.database.ColumnValue
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.ObjectInputStream
import org.json.JSONArray
import org.json.JSONObject

class Migration(
    private val key: String,
    private val coreFactory: CoreFactory,
    private val context: Context
) : IMigration {
    private val prefsFileName = "MyPrefsFile"
    private val usersStoragesFileName = "UsersStorages"

    override fun migrateData(activeProject: Project) {
        try {
            val preferences = context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE)
            // A missing or empty preference falls back to an empty object, so the legacy file is
            // tried next.
            val objStringJson = preferences?.getString(key, "")?.takeIf { it.isNotEmpty() }
                ?: "{}"
            var data = JSONObject(objStringJson)
            if (data.length() == 0) {
                data = readLegacyData()
            }
            if (data.length() == 0) {
                return
            }
            // This check comes after the data is read, so the legacy file is still read for a
            // project that is already migrated.
            if (activeProject.isMigrated) {
                return
            }
            // level and userId are required; the other four fields are optional, and their blocks
            // below are skipped when absent.
            val level = if (data.isNull("level")) null else data.getInt("level")
            val userId = if (data.isNull("userId")) null else data.getString("userId")
            val trackingAvailable = if (data.isNull("trackingAvailable")) null else data.getBoolean("trackingAvailable")
            val tutorCompletedSteps = if (data.isNull("tutorCompletedSteps")) null else data.getJSONArray("tutorCompletedSteps")
            val userCard = if (data.isNull("userCard")) null else data.getJSONObject("userCard")
            val transactionIds = if (data.isNull("transactionIds")) null else data.getJSONArray("transactionIds")

            if (level == null) {
                Logger.error("Migration failed: level not found", null)
                return
            }
            if (userId == null) {
                Logger.error("Migration failed: userId not found", null)
                return
            }

            // Because markMigrated comes after all inserts, an exception anywhere before it leaves
            // isMigrated false, and a later call runs the whole migration again.
            val userModel = getOrCreateUser(activeProject.idKey, level, userId)
            transactionIds?.let { ids ->
                val projectKey = activeProject.idKey
                for (index in 0 until ids.length()) {
                    // Inserts one PaymentMark per entry of transactionIds, each tied to the
                    // project key rather than to the user.
                    coreFactory.paymentMarkStorage.insert(PaymentMark(
                        -1L,
                        projectKey,
                        ids.getString(index)))
                }
            }
            tutorCompletedSteps?.let { steps ->
                val projectKey = activeProject.idKey
                for (index in 0 until steps.length()) {
                    // Each tutorial step is read as an Int; a non-numeric entry throws and ends
                    // the migration through the catch below.
                    coreFactory.tutorialMarkStorage.insert(TutorialMark(
                        -1L,
                        projectKey,
                        steps.getInt(index)))
                }
            }
            userCard?.let {
                savePeopleCard(activeProject.idKey, userModel.idKey, it)
            }

            markMigrated(activeProject, userModel, trackingAvailable)

            Logger.debug("Completely migrate data with data: \n\t${JsonPretty.toPrettyJson(data.toString())}", null)
        } catch (error: Exception) {
            Logger.error("[Migration]", error)
        }
    }

    /**
     * Returns an empty object when no legacy file exists, when the file is empty or cannot be
     * deserialized, or when it holds no active user. It throws when extraction itself fails, and
     * migrateData catches that.
     */
    private fun readLegacyData(): JSONObject {
        val userStorageReader = LegacyDataReader(key, context)
        var usersStorage: Any? = null
        synchronized(userStorageReader) {
            var fis: FileInputStream? = null
            try {

                // The file is looked for directly in filesDir first, and only then inside a
                // subdirectory named after key.
                val baseFile = File(context.filesDir.absolutePath + File.separator + usersStoragesFileName + "1")
                if (baseFile.exists()) {
                    fis = FileInputStream(baseFile)
                } else {
                    val dir = File(
                        context.filesDir.absolutePath + File.separator + (key + File.separator)
                    )
                    // Creates the key directory as a side effect, even when no file is found in
                    // it.
                    dir.mkdirs()
                    val secondFile = File(
                        context.filesDir.absolutePath + File.separator + (key + File.separator) + usersStoragesFileName + "1"
                    )
                    if (secondFile.exists()) {
                        fis = FileInputStream(secondFile)
                    }
                }

            } catch (error: FileNotFoundException) {
                Logger.error("File not found ", error)
            } catch (error: Exception) {
                Logger.error("Exception while read file ", error)
            }

            if (fis != null) {
                var ois: ObjectInputStream? = null
                try {
                    // An empty file is skipped, because ObjectInputStream would fail on the
                    // missing stream header.
                    if (fis.available() > 0) {
                        ois = ObjectInputStream(fis)
                        usersStorage = ois.readObject()
                    }
                } catch (ignore: Exception) {
                } finally {
                    try {
                        ois?.close()
                        fis.close()
                    } catch (error: IOException) {
                        Logger.error("[Migration]", error)
                    }
                }
            }
        }
        if (usersStorage == null) {
            return JSONObject()
        }

        try {
            // takeActiveUser is called before activeUserIsNull and getActiveUser read the active
            // user.
            userStorageReader.utils.takeActiveUser(usersStorage)

            if (userStorageReader.utils.activeUserIsNull()) {
                return JSONObject()
            }

            val activeUserId = userStorageReader.utils.getActiveUser()

            // Reflects over the deserialized object's fields. An Int field value goes to
            // takeTrackingStatus while trackingStatusIsNull still holds. The first HashMap field
            // is searched for an entry whose key string equals the active user id.
            for (field in usersStorage.javaClass.declaredFields) {
                field.isAccessible = true
                val value = field.get(usersStorage) ?: continue
                if (userStorageReader.utils.trackingStatusIsNull()) {
                    if (value is Int) {
                        userStorageReader.utils.takeTrackingStatus(value)
                    }
                }
                var storageList: Any? = null
                for (candidateField in usersStorage.javaClass.declaredFields) {
                    candidateField.isAccessible = true
                    val candidateValue = candidateField.get(usersStorage)
                    if (candidateValue != null) {
                        if (candidateValue.javaClass.simpleName == "HashMap") {
                            storageList = candidateValue
                            break
                        }
                    }
                }
                if (storageList != null) {
                    var dataStorage: Any? = null
                    try {
                        val list = storageList as HashMap<*, *>
                        if (list.size > 0) {
                            for (entry in list.keys) {
                                if (activeUserId == entry.toString()) {
                                    val data = list[activeUserId]
                                    // Matching is by simple class name, so a value of any other
                                    // class is ignored; a null map value throws here and is logged
                                    // by the catch below.
                                    if (data!!.javaClass.simpleName == "DataStorage") {
                                        dataStorage = data
                                        break
                                    }
                                }
                            }
                        }

                    } catch (error: Exception) {
                        Logger.error("[Migration]", error)
                    }
                    if (dataStorage != null) {
                        userStorageReader.restoreStorage(dataStorage)
                    }
                }
            }

            // The result is what migrateData parses for level, userId and the optional fields.
            return userStorageReader.utils.getAllData()
        } catch (error: Exception) {
            Logger.error("[Migration]", error)
        }

        // No legacy data could be extracted; the caller logs this failure as well.
        throw NullPointerException()
    }

    private fun getOrCreateUser(activeProjectKey: Long, level: Int, userId: String): User {
        val userStorage = coreFactory.userStorage
        // Reuses a user of this project with the same userId; otherwise a non-default user with
        // the migrated level is inserted.
        val user = (userStorage.getAll(User.columnsTypes) as List<User>)
            .find { it.projectId == activeProjectKey && it.userId == userId }
            ?: User(projectId = activeProjectKey, level = level, userId = userId, isDefaultUser = false)
                .also { coreFactory.userStorage.insert(it) }

        user.projectId = activeProjectKey
        user.level = level
        user.isDefaultUser = false

        return user
    }

    private fun savePeopleCard(projectKey: Long, userKey: Long, peopleCard: JSONObject) {
        // Example: {"name":"A","age":3} becomes [{"name":"A"},{"age":3}], in the order keys()
        // yields.
        val fillTypeArray = JSONArray()
        val iterator: Iterator<String> = peopleCard.keys()
        while (iterator.hasNext()) {
            val key = iterator.next()
            val fillJson = JSONObject()
            fillJson.accumulate(key, peopleCard.get(key))
            fillTypeArray.put(fillJson)
        }

        // The signature and the stored card both come from the same serialized string.
        val userCardSign = fillTypeArray.toString().signAsMD5()
        val transform = fillTypeArray.toString()

        // Stored with isNew true and linked to both the project and the migrated user's idKey.
        val peopleCardModel = PeopleCard(
            projectId = projectKey,
            userKey = userKey,
            userCard = transform,
            userCardSign = userCardSign,
            isNew = true
        )

        coreFactory.peopleCardStorage.insert(peopleCardModel)
    }

    private fun markMigrated(
        activeProject: Project,
        userModel: User,
        trackingAvailable: Boolean?
    ) {
        activeProject.activeUserId = userModel.idKey
        activeProject.isMigrated = true
        // A missing trackingAvailable keeps the project's current value.
        trackingAvailable?.let { activeProject.trackingAvailable = it }

        // Matches the project row by applicationKey; this update is what persists isMigrated and
        // the active user id.
        coreFactory.projectStorage.update(
            listOf(EventParam("applicationKey", ColumnValue.StringValue(activeProject.applicationKey))),
            activeProject
        )
    }
}
