package com.callalin.core_ktx.core.networking.interfaces

import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import kotlin.reflect.full.isSubclassOf
import org.json.JSONException
import org.json.JSONObject

/**
 * Response interface.
 */
interface NXPResponse {

    /**
     * Data to json string without pretty printing.
     * @return Data as json string.
     */
    fun toJsonString(): String = toJsonString(false)

    /**
     * Data to json string.
     * @param prettyPrint If true, returned string format follow pretty printing json string.
     * @return Data as json string.
     */
    fun toJsonString(prettyPrint: Boolean): String = if (prettyPrint) {
        NXPJsonUtil.toPrettyPrintingJsonString(this)
    } else {
        NXPJsonUtil.toDefaultJsonString(this).orEmpty()
    }

    /**
     * Check if this type follows the decryption strategy.
     * If it follows, the characteristic of this type is [NXPDecryptable].
     * @return If this type follows [NXPDecryptable], return true. or false.
     */
    fun isNeedDecryption(): Boolean = this::class.isSubclassOf(NXPDecryptable::class)
}

/**
 * Renames the alternate error keys to errorCode, errorText and errorDetail, keeping each value and
 * its JSON type. Keys that are absent are left alone.
 */
@Throws(JSONException::class)
fun String.convertCustomDeserializeFieldIfNeeded(
    deserializeRule: NXPCustomDeserializeField
): String {
    // Throws JSONException unless originalJson is a JSON object.
    val jsonObject = JSONObject(this)

    if (jsonObject.has(deserializeRule.alternateErrorCodeName)) {
        val errorCode = jsonObject.get(deserializeRule.alternateErrorCodeName)
        jsonObject.remove(deserializeRule.alternateErrorCodeName)
        // Overwrites any errorCode already present in the object.
        jsonObject.put("errorCode", errorCode)
    }

    if (jsonObject.has(deserializeRule.alternateErrorTextName)) {
        val errorText = jsonObject.get(deserializeRule.alternateErrorTextName)
        jsonObject.remove(deserializeRule.alternateErrorTextName)
        jsonObject.put("errorText", errorText)
    }

    if (jsonObject.has(deserializeRule.alternateErrorDetailName)) {
        val errorDetail = jsonObject.get(deserializeRule.alternateErrorDetailName)
        jsonObject.remove(deserializeRule.alternateErrorDetailName)
        jsonObject.put("errorDetail", errorDetail)
    }

    return jsonObject.toString();
}

@Throws(JSONException::class)
fun convertCustomDeserializeFieldToNXPError(
    originalJson: String,
    deserializeRule: NXPCustomDeserializeField
): NXPError {
    // Reads the alternate names directly and does not rename or modify anything.
    val jsonObject = JSONObject(originalJson)

    // The code is read as text and then parsed, so 42 and "42" both give 42. A missing value, or
    // one that is not an integer such as "E1" or 1.5, gives 0.
    val errorCode = jsonObject.takeIf {
        it.has(deserializeRule.alternateErrorCodeName)
    }?.get(deserializeRule.alternateErrorCodeName)?.toString()?.toIntOrNull() ?: 0

    val errorText = jsonObject.takeIf {
        it.has(deserializeRule.alternateErrorTextName)
    }?.get(deserializeRule.alternateErrorTextName)?.toString().orEmpty()

    val errorDetail = jsonObject.takeIf {
        it.has(deserializeRule.alternateErrorDetailName)
    }?.get(deserializeRule.alternateErrorDetailName)?.toString().orEmpty()

    return NXPError(errorCode = errorCode,
        errorText = errorText,
        errorDetail = errorDetail)
}
