/*
 * Builds DeviceInfo from the OS release, manufacturer, model and package name, plus a caller-given
 * first start time.
 */
package com.eltenix.analytics.internal.core

import android.content.Context
import android.os.Build
import lib.analytics.sdk.core.domain.model.DeviceInfo

class Platform(private val context: Context) {
    fun deviceInfo(firstStartTime: Long) =
        DeviceInfo(Build.VERSION.RELEASE, Build.MANUFACTURER, Build.MODEL, context.packageName, firstStartTime)
}
