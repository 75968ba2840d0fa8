package com.callalin.core_ktx.core.extensions

import android.util.Base64
import org.json.JSONArray
import org.json.JSONObject

/**
 * JSONObject을 String으로 변환 한 후 Base64로 인코딩 한 값으로 변환합니다.
 *
 * @param flag Base64 flag 값입니다. (default : Base64.NO_WRAP)
 */
fun JSONObject.base64EncodeStr(flag: Int = Base64.NO_WRAP): String {
    // NO_WRAP keeps the result on one line. The JSON text is encoded as UTF-8 before Base64.
    return this.toString().toByteArray().let {
        Base64.encodeToString(it, flag)
    }
}

/**
 * JSONArray을 String으로 변환 한 후 Base64로 인코딩 한 값으로 변환합니다.
 *
 * @param flag Base64 flag 값입니다. (default : Base64.NO_WRAP)
 */
fun JSONArray.base64EncodeStr(flag: Int = Base64.NO_WRAP): String {
    return this.toString().toByteArray().let {
        Base64.encodeToString(it, flag)
    }
}
