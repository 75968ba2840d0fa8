package com.callalin.platform.ui.legacy.compatible

import kr.co.callalin.npaccount.auth.result.NXToyCloseResult

/**
 * The legacy close listener: one call when a screen closes.
 */
fun interface NUILegacyCloseListener {
    fun onClose(result: NXToyCloseResult)
}
