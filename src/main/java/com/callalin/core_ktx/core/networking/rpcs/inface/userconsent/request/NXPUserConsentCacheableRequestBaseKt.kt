/*
 * Serializes a placement-to-response map to JSON and then to a hex string of its bytes, giving an
 * empty string when either step yields null.
 */
package com.callalin.core_ktx.core.networking.rpcs.inface.userconsent.request

import com.callalin.core_ktx.core.networking.rpcs.inface.userconsent.response.NXPGetConsentPopupResponse
import com.callalin.core_ktx.core.utils.NXPByteUtil
import com.callalin.core_ktx.core.utils.NXPJsonUtil

internal fun HashMap<String, NXPGetConsentPopupResponse>.toHexByteString(): String {
    return NXPByteUtil.bytesToHexString(NXPJsonUtil.toJsonString(this)?.toByteArray()) ?: ""
}
