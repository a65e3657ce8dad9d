/*
 * Settings handed to DTDAnalytics.initialize; every field starts as Unknown or null until the
 * caller sets it.
 */
package com.eltenix.analytics.external.analytics

import com.eltenix.analytics.external.DTDLogLevel
import com.eltenix.analytics.external.DTDTrackingStatus

class DTDAnalyticsConfiguration {
    var logLevel = DTDLogLevel.Unknown
    var trackingAvailability = DTDTrackingStatus.Unknown
    var userId: String? = null
    var currentLevel: Int? = null
}
