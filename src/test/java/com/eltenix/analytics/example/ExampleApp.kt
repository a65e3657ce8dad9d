/*
 * Holds an AnalyticsServerStub created with the application and, in onCreate, initializes
 * DTDAnalytics with a fixed key, user id and level.
 */
package com.eltenix.analytics.example

import android.app.Application
import com.eltenix.analytics.external.DTDLogLevel
import com.eltenix.analytics.external.analytics.DTDAnalytics
import com.eltenix.analytics.external.analytics.DTDAnalyticsConfiguration
import com.eltenix.analytics.internal.backend.Backend
import stubs.AnalyticsServerStub

// An app that starts the library against the server stand-in.
class ExampleApp : Application() {
    val server = AnalyticsServerStub()

    override fun onCreate() {
        super.onCreate()
        // The stub binds a port the system picks, so its address is known only at run time; it is
        // set before initialize.
        Backend.serverAddress = server.address
        val configuration = DTDAnalyticsConfiguration().apply {
            logLevel = DTDLogLevel.Info
            userId = "player-1"
            currentLevel = 2
        }
        DTDAnalytics.initialize("example-app-key", configuration, this)
    }
}
