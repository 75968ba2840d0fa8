package com.callalin.datasdk.exception

/**
 * A failure of the SDK's log database.
 */
class NXDDatabaseException(message: String?) : Exception(message)
