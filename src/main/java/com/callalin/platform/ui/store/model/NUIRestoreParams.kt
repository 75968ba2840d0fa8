package com.callalin.platform.ui.store.model

import com.callalin.core_ktx.core.extensions.base64EncodeStr
import org.json.JSONObject

/**
 * Data class representing the parameters for a restore operation.
 *
 * @property userId The ID of the user.
 * @property systemType The type of the system.
 * @property csMeta Customer service metadata.
 * @property servicePayload Service payload data.
 * @property showProgressIndicator Whether to show a progress indicator during the restore operation.
 */
@ConsistentCopyVisibility
data class NUIRestoreParams internal constructor(
    val userId: String,
    val systemType: NUIStoreSystemType,
    val csMeta: String,
    val servicePayload: String,
    val showProgressIndicator: Boolean
) {

    /**
     * Replaces the generated data-class string so csMeta and servicePayload never reach logs in
     * clear form; the other fields print their own values.
     */
    override fun toString(): String {
        // This list sets the printed order, and a new property left out of it is never printed.
        val properties = listOf(
            NUIRestoreParams::userId,
            NUIRestoreParams::systemType,
            NUIRestoreParams::csMeta,
            NUIRestoreParams::servicePayload,
            NUIRestoreParams::showProgressIndicator
        )
        return properties.map {
            val value = when (it) {
                // masked in the string form
                NUIRestoreParams::csMeta, NUIRestoreParams::servicePayload -> "hidden"
                else -> it.get(this)
            }
            // The result reads like "NUIRestoreParams(userId=..., csMeta=hidden,
            // servicePayload=hidden, ...)".
            it.name to value
        }.joinToString(", ", "${NUIRestoreParams::class.simpleName}(", ")") { p -> "${p.first}=${p.second}" }
    }

    /**
     * Builder for creating an instance of [NUIRestoreParams].
     *
     * You can override default parameters for customer service metadata,
     * service payload, and progress indicator visibility.
     *
     * @property csMeta Optional customer service metadata.
     * @property servicePayload Optional service payload data.
     * @property showProgressIndicator Whether to show a progress indicator during the restore operation.
     */
    class Builder(
        private val csMeta: String? = null,
        private val servicePayload: String? = null,
        private val showProgressIndicator: Boolean = false
    ) {
        fun build(): NUIRestoreParams {
            // From the builder, userId is always empty and systemType always Universal; a null
            // csMeta or servicePayload becomes an empty JSON object, Base64-encoded, so neither is
            // ever null.
            return NUIRestoreParams(
                userId = "",
                systemType = NUIStoreSystemType.Universal,
                csMeta = csMeta ?: JSONObject(emptyMap<String, Any>()).base64EncodeStr(),
                servicePayload = servicePayload ?: JSONObject(emptyMap<String, Any>()).base64EncodeStr(),
                showProgressIndicator = showProgressIndicator
            )
        }
    }
}
