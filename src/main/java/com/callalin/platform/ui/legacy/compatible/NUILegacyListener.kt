package com.callalin.platform.ui.legacy.compatible

import com.callalin.core.requestpostman.result.NXToyResult

/**
 * The legacy result listener: one call with the result.
 */
fun interface NUILegacyListener {
    fun onResult(result: NXToyResult)
}
