package com.callalin.platform.ui.promotion

import android.net.Uri
import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.Promotion

/**
 * Add npacode query parameter to linkUrl for NUIQRCodeType.URLWithNPACode.
 * If NPA code is empty, return linkUrl (or "" when it is null).
 * If linkUrl is blank, return the NPA code itself.
 */
internal fun NUIQRCodeInfo.getLinkUrlWithNPACode(): String {
    // No valid session or no NPA code gives an empty code, so the link is then returned unchanged.
    val npaCode = NXToySessionManager.getInstance().getValidSession()?.npaCode ?: ""
    if (npaCode.isEmpty()) {
        return linkUrl ?: ""
    }

    return if (linkUrl.isNullOrBlank()) {
        npaCode
    } else {
        try {
            linkUrl?.let { Uri.parse(it) }?.buildUpon()
                ?.appendQueryParameter("npacode", npaCode)?.build().toString()
        } catch (e: Exception) {
            ToyLog.e(
                Promotion.QR_CODE,
                "Failed to append npacode to linkUrl: ${e.message}, linkUrl: $linkUrl"
            )
            // This falls back to the unmodified link without the code, so QR creation still goes
            // ahead.
            linkUrl ?: ""
        }
    }
}
