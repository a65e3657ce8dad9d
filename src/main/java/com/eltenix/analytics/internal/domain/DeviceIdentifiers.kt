package com.eltenix.analytics.internal.domain

// The backend ids are assigned per application, per device and per user.
data class DeviceIdentifiers(
    val uuid: String,
    val applicationId: Long?,
    val deviceId: Long?,
    val userId: Long?
)
