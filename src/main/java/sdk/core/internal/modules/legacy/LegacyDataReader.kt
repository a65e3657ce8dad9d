/*
 * Gathers legacy values into one shared JSONObject. restoreStorage copies four named fields of a
 * storage object by reflection, and Utils records the active user id and the tracking status.
 * getAllData adds those two values and returns the shared object itself, so a later restoreStorage
 * call still changes what an earlier caller holds.
 */
package sdk.core.internal.modules.legacy

import android.content.Context
import org.json.JSONObject

// Reads the data that an earlier version kept in its serialized UsersStorages file.
class LegacyDataReader(key: String, context: Context) {
    private val data = JSONObject()
    val utils = Utils()

    inner class Utils {
        private var activeUser: String? = null
        private var trackingStatus: Int? = null

        // The active user id is the object's first String field.
        fun takeActiveUser(usersStorage: Any) {
            // Reflection reads the first declared field whose type is String. An object with no
            // String field leaves activeUser null.
            activeUser = usersStorage.javaClass.declaredFields.firstOrNull { it.type == String::class.java }
                ?.let { it.isAccessible = true; it.get(usersStorage) as String? }
        }

        fun activeUserIsNull() = activeUser == null

        fun getActiveUser() = activeUser

        fun trackingStatusIsNull() = trackingStatus == null

        fun takeTrackingStatus(status: Int) {
            trackingStatus = status
        }

        // put with a null activeUser removes "userId". putOpt skips "trackingAvailable" while no
        // status has been taken, and any status other than 0, such as 1, becomes true.
        fun getAllData(): JSONObject = data
            .put("userId", activeUser)
            .putOpt("trackingAvailable", trackingStatus?.let { it != 0 })
    }

    // Copies the storage fields that migration reads.
    fun restoreStorage(dataStorage: Any) {
        for (field in dataStorage.javaClass.declaredFields) {
            if (field.name in listOf("level", "tutorCompletedSteps", "userCard", "transactionIds")) {
                field.isAccessible = true
                // JSONObject.wrap turns lists and maps into a JSONArray or JSONObject. putOpt
                // skips null values, so a null field adds no key.
                data.putOpt(field.name, JSONObject.wrap(field.get(dataStorage)))
            }
        }
    }
}
