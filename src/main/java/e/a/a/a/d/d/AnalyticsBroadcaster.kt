/*
 * Callable with three nullable ids in application, device and user order, which it forwards
 * unchanged.
 */
package e.a.a.a.d.d

// Hands the backend ids from the config service on to the observer.
internal class AnalyticsBroadcaster(private val observer: AnalyticsObserver) : (Long?, Long?, Long?) -> Unit {
    override fun invoke(applicationId: Long?, deviceId: Long?, userId: Long?) =
        observer.onIdentifiersUpdate(applicationId, deviceId, userId)
}
