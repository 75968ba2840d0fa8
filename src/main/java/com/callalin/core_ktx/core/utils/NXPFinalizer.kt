package com.callalin.core_ktx.core.utils

/**
 * A singleton's static "finalizer": releases what the singleton holds, so that
 * NXPDisposalUtil can reset the SDK.
 */
fun interface NXPFinalizer {
    fun finalize()
}
