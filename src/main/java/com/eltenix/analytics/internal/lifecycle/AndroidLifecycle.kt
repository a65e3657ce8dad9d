/*
 * Tracks activities by hash code and tells a listener when the app enters the foreground or
 * background. The init block registers for callbacks as soon as the object is built. Events that
 * arrive before a listener is set are dropped. Every resume reports foreground, and a stop reports
 * background once no tracked activity is still marked true.
 */
package com.eltenix.analytics.internal.lifecycle

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle

import java.util.HashMap

internal class AndroidLifecycle(context: Context) : Application.ActivityLifecycleCallbacks {

    private var lifecycleListener: ILifecycle? = null

    fun setLifecycleListener(lifecycle: ILifecycle) {
        lifecycleListener = lifecycle
    }
    /**
     * Maps an activity's hash code to true after it is created or started and to false after it is
     * stopped; destroy removes the entry.
     */
    private val activityStates = HashMap<Int, Boolean>()

    init {
        (context.applicationContext as Application).registerActivityLifecycleCallbacks(this)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        activityStates[activity.hashCode()] = true
    }

    override fun onActivityStarted(activity: Activity) {
        activityStates[activity.hashCode()] = true
    }

    override fun onActivityResumed(activity: Activity) {
        lifecycleListener?.onEnterForeground()
    }

    override fun onActivityPaused(activity: Activity) { }

    override fun onActivityStopped(activity: Activity) {
        activityStates[activity.hashCode()] = false
        // The app goes to background once no tracked activity is still started.
        if (activityStates.values.all { state -> !state }) {
            lifecycleListener?.onEnterBackground()
        }
    }

    /**
     * Removing an entry never reports background, even when the map ends up empty.
     */
    override fun onActivityDestroyed(activity: Activity) {
        activityStates.remove(activity.hashCode())
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) { }
}
