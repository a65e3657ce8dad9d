/*
 * Callbacks for the app moving to the foreground and to the background.
 */
package com.eltenix.analytics.internal.lifecycle

interface ILifecycle {
    fun onEnterForeground()
    fun onEnterBackground()
}
