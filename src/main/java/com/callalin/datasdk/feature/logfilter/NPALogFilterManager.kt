package com.callalin.datasdk.feature.logfilter

import java.security.MessageDigest
import java.util.concurrent.ConcurrentHashMap

/**
 * Applies the filter held for each header field. A field without one is kept as it is.
 */
object NPALogFilterManager {
    private val fieldFilters = ConcurrentHashMap<String, NXDFieldFilterType>()

    /**
     * Gives a filtered copy: an excluded field is left out, a hashed one becomes the SHA-256 hex
     * of its text, and a masked one becomes one '*' per character. Null values stay null.
     */
    fun filterCommonLogHeader(logHeader: Map<String, Any?>): MutableMap<String?, Any?> {
        val filtered = LinkedHashMap<String?, Any?>()
        for ((key, value) in logHeader) {
            when (fieldFilters[key] ?: NXDFieldFilterType.NXDFieldFilterTypeNone) {
                NXDFieldFilterType.NXDFieldFilterTypeNone -> filtered[key] = value
                NXDFieldFilterType.NXDFieldFilterTypeExclude -> Unit
                NXDFieldFilterType.NXDFieldFilterTypeHashing -> filtered[key] = value?.let { hash(it.toString()) }
                NXDFieldFilterType.NXDFieldFilterTypeMasking -> filtered[key] = value?.let { "*".repeat(it.toString().length) }
            }
        }
        return filtered
    }

    /**
     * Holds type as the filter of the header field key, replacing the one held before.
     */
    fun setFieldFilter(key: String, type: NXDFieldFilterType) {
        fieldFilters[key] = type
    }

    private fun hash(text: String): String {
        return MessageDigest.getInstance("SHA-256").digest(text.toByteArray())
            .joinToString("") { "%02x".format(it) }
    }
}
