/*
 * On new backend ids, logs them and flushes buffered events; with no analyticsLogic set, it only
 * logs.
 */
package e.a.a.a.d.d

import com.eltenix.analytics.internal.logger.Logger
import e.a.a.a.d.a.AnalyticsLogic

internal class AnalyticsObserver {
    var analyticsLogic: AnalyticsLogic? = null

    fun onIdentifiersUpdate(applicationId: Long?, deviceId: Long?, userId: Long?) {
        Logger.info("Backend ids: application $applicationId, device $deviceId, user $userId")
        analyticsLogic?.sendBufferedEvents()
    }
}
