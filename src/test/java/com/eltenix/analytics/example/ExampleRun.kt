/*
 * Takes the stub from the application built from @Config, drives one activity to stopped, waits
 * for reports and prints what the stub kept.
 */
package com.eltenix.analytics.example

import android.app.Activity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

// Runs ExampleApp under Robolectric: one activity shown and left, then what the stand-in received.
@RunWith(RobolectricTestRunner::class)
@Config(application = ExampleApp::class)
class ExampleRun {
    @Test
    fun run() {
        val server = (RuntimeEnvironment.getApplication() as ExampleApp).server
        Robolectric.buildActivity(Activity::class.java).setup().pause().stop()
        // Sleeps 100 ms per pass only while fewer than two reports are in, so the wait ends after
        // about 10 s at most.
        repeat(100) { if (server.reports.size < 2) Thread.sleep(100) }
        println("Config requests:")
        server.configRequests.forEach { println(it.toString(2)) }
        println("Reports:")
        server.reports.forEach { println(it.toString(2)) }
    }
}
