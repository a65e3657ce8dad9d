package lib.analytics.sdk.core.storage.database

// JEST_ONE: each param is its own condition, and rows matching any of them are deleted.
enum class DeleteMode { JEST_ONE }
