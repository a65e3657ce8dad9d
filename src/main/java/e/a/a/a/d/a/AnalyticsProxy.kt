/*
 * Forwards app lifecycle changes to the analytics logic on the QueueManager queue; while
 * analyticsLogic is null the calls do nothing.
 */
package e.a.a.a.d.a

import com.eltenix.analytics.internal.lifecycle.ILifecycle
import com.eltenix.analytics.internal.queue.QueueManager

internal class AnalyticsProxy {
    var analyticsLogic: AnalyticsLogic? = null

    val lifecycleListener = object : ILifecycle {
        override fun onEnterForeground() = QueueManager.runIncoming { analyticsLogic?.onForeground() }

        override fun onEnterBackground() = QueueManager.runIncoming { analyticsLogic?.onBackground() }
    }
}
