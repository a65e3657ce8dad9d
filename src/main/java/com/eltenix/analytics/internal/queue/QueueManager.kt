/*
 * runIncoming queues a block and returns at once; the worker is a daemon thread, so it never holds
 * off JVM shutdown.
 */
package com.eltenix.analytics.internal.queue

import java.util.concurrent.Executors

// One background thread runs the blocks in the order they came.
internal object QueueManager {
    private val executor = Executors.newSingleThreadExecutor { Thread(it, "ElteNixQueue").apply { isDaemon = true } }

    fun runIncoming(block: () -> Unit) {
        executor.execute(block)
    }
}
