package com.eltenix.analytics.external

// Unknown keeps the stored tracking state.
enum class DTDTrackingStatus { Enable, Disable, Unknown }
