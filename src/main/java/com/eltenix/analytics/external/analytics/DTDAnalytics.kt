/*
 * Public entry point that passes the app key, configuration and context straight on to
 * Core.initialize.
 */
package com.eltenix.analytics.external.analytics

import android.content.Context
import com.eltenix.analytics.internal.core.Core

object DTDAnalytics {
    fun initialize(appKey: String, analyticsConfiguration: DTDAnalyticsConfiguration, context: Context) =
        Core.initialize(appKey, analyticsConfiguration, context)
}
