/*
 * Lets callers attach the listener for app foreground and background events.
 */
package com.eltenix.analytics.internal.lifecycle

internal interface ILifecycleRepository {
    fun setLifeCycleListener(lifecycle: ILifecycle)
}
