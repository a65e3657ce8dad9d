package com.eltenix.analytics.external.anticheat

// Unverified: the receipt could not be checked.
enum class DTDVerifyResponse { Valid, Invalid, Unverified }
