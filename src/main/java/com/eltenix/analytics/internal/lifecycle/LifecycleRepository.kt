/*
 * Creates an AndroidLifecycle when it is constructed, so callbacks are registered at once; setting
 * a listener passes it on and replaces any earlier one.
 */
package com.eltenix.analytics.internal.lifecycle

import android.app.Application

internal class LifecycleRepository(applicationContext: Application) : ILifecycleRepository {

    private val androidLifecycle: AndroidLifecycle = AndroidLifecycle(applicationContext)

    override fun setLifeCycleListener(lifecycle: ILifecycle) {
        androidLifecycle.setLifecycleListener(lifecycle)
    }


}
