package com.callalin.platform.ui.obd.worker

import android.system.ErrnoException
import android.system.OsConstants

fun Throwable.isNoSpaceException(): Boolean {
    if (this is ErrnoException && errno == OsConstants.ENOSPC) {
        return true
    }
    // Follows the cause chain, so an ENOSPC wrapped inside other exceptions is still detected.
    return cause?.isNoSpaceException() ?: false
}
