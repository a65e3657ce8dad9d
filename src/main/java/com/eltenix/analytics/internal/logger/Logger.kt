/*
 * Process-wide logger that writes to Logcat when a level passes the filter and gives every message
 * to an optional handler. Each level method checks isLoggable and logs with a timestamped prefix
 * as the tag, then calls log. log joins the prefix, the upper-case level name, the message and any
 * throwable message. setLogLevel and setSdkVersion change shared state that applies to all later
 * calls.
 */
package com.eltenix.analytics.internal.logger

import android.util.Log

import com.eltenix.analytics.external.DTDLogLevel

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object Logger {

    /**
     * Until setLogLevel is called, only errors reach Logcat.
     */
    private var minLevel: Int = Log.ERROR

    private var enabled: Boolean = true

    var iMessageHandler: ((message: String) -> Unit)? = null

    private var sdkVersionPrefix = ""

    private val dateFormat = SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.ENGLISH)

    fun setSdkVersion(sdkVersion: String) {
        // The leading space gives "[ElteNix <version>]". Before this call the tag reads
        // "[ElteNix]".
        sdkVersionPrefix = " $sdkVersion"
    }

    /**
     * No branch here sets enabled back to true, so after No, Logcat output stays off; Unknown
     * keeps the current settings.
     */
    fun setLogLevel(level: DTDLogLevel) {
        when (level) {
            DTDLogLevel.Unknown -> { }
            DTDLogLevel.No -> enabled = false
            DTDLogLevel.Error -> minLevel = Log.ERROR
            DTDLogLevel.Warning -> minLevel = Log.WARN
            DTDLogLevel.Info -> minLevel = Log.INFO
            DTDLogLevel.Debug -> minLevel = Log.DEBUG
        }
    }

    fun debug(text: String, throwable: Throwable? = null) {
        if (isLoggable(Log.DEBUG)) {
            // Always true in the native SDK build.
            if ("Native" == "Native") {
                Log.d(buildPrefix(), text, throwable)
            }
        }
        log(DTDLogLevel.Debug, text, throwable)
    }

    fun info(text: String, throwable: Throwable? = null) {
        if (isLoggable(Log.INFO)) {
            if ("Native" == "Native") {
                Log.i(buildPrefix(), text, throwable)
            }
        }
        log(DTDLogLevel.Info, text, throwable)
    }

    fun warning(text: String, throwable: Throwable? = null) {
        if (isLoggable(Log.WARN)) {
            if ("Native" == "Native") {
                Log.w(buildPrefix(), text, throwable)
            }
        }
        log(DTDLogLevel.Warning, text, throwable)
    }

    fun error(text: String, throwable: Throwable? = null) {
        if (isLoggable(Log.ERROR)) {
            if ("Native" == "Native") {
                Log.e(buildPrefix(), text, throwable)
            }
        }
        log(DTDLogLevel.Error, text, throwable)
    }

    /**
     * With minLevel set to WARN, debug is skipped because DEBUG is below WARN, while error passes.
     */
    private fun isLoggable(level: Int): Boolean = minLevel <= level && enabled

    /**
     * Runs even when isLoggable is false, so the handler sees filtered and disabled messages too.
     */
    private fun log(level: DTDLogLevel, message: String, throwable: Throwable?) {
        val builder = StringBuilder()
        if ("Native" == "Native") {
            builder.append(buildPrefix())
        }
        builder.append("${level.name.uppercase(Locale.ROOT)} $message")
        throwable?.let {
            // Appended with no separator; a throwable without a message adds "null".
            builder.append(it.message.toString())
        }
        iMessageHandler?.invoke(builder.toString())
    }

    private fun buildPrefix(): String {
        val time = dateFormat.format(Date())
        return "$time [ElteNix$sdkVersionPrefix] "
    }
}
