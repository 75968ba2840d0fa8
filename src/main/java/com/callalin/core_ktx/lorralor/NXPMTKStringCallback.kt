package com.callalin.core_ktx.lorralor

/**
 * Receives the QA SDK's debug text.
 */
fun interface NXPMTKStringCallback {
    fun op(result: String)
}
