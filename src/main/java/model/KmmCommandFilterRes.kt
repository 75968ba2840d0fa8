/*
 * Matches log entries against a filter type and conditions: isSatisfied requires a parsed log's
 * key to equal type, then every condition to hold for its data, while isTypeInNXLog searches raw
 * log text for a matching JSON type entry.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
@SerialName("io.lorralor.sharedmodule.model.KmmCommandFilterRes")
data class KmmCommandFilterRes(
    val type: String,
    val conditions: List<KmmCommandFilterCondition>
) {
    // Matches a JSON "type" entry whose value is this filter's type
    @Transient
    private val typeRegex = Regex("\"type\"\\s*:\\s*\"${Regex.escape(type)}\"")

    fun isSatisfied(nxLog: NxLogModel): Boolean {
        val typeInLogMessage = nxLog.key
        val data = nxLog.data
        if (typeInLogMessage != type) {
            return false
        }
        // Exceptions thrown while checking conditions are caught, so a failing check yields false
        // instead of propagating.
        return try {
            if (conditions.isEmpty()) {
                return true
            }

            conditions.all { condition ->
                condition.isSatisfied(data)
            }
        } catch (_: Exception) {
            false
        }
    }

    fun isTypeInNXLog(nxLog: String): Boolean {
        return typeRegex.containsMatchIn(nxLog)
    }
}
