/*
 * Levels a DTDAnalyticsConfiguration can set as its logLevel, which starts as Unknown.
 */
package com.eltenix.analytics.external

enum class DTDLogLevel { Unknown, No, Error, Warning, Info, Debug }
