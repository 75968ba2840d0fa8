package model

import kotlinx.datetime.Instant
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlin.reflect.KClass

/**
 * Evaluates a single filter rule against one field of a JSON object; `operator` and `value` are
 * the configured side, `key` picks the field, and `valueType` decides how both sides are parsed
 * before comparing.
 */
@Serializable
@SerialName("io.lorralor.sharedmodule.model.KmmCommandFilterCondition")
data class KmmCommandFilterCondition(
    val operator: KmmCommandFilterOperator,
    val valueType: CommandFilterValueType,
    val key: String,
    val value: String,
) {

    private fun matches(str: String): Boolean {

        // Each value type maps to a `Comparable` class, so the same comparison code serves
        // strings, numbers and timestamps.
        return when (valueType) {
            CommandFilterValueType.STRING -> matchesAs<String>(String::class, str)
            CommandFilterValueType.INT64 -> matchesAs<Long>(Long::class, str)
            CommandFilterValueType.DOUBLE -> matchesAs<Double>(Double::class, str)
            CommandFilterValueType.TIMESTAMP -> matchesAs<Instant>(Instant::class, str)
        }
    }

    private inline fun <reified T : Comparable<T>> matchesAs(kClass: KClass<T>, str: String): Boolean {
        val value = convert(kClass, str) as T

        return if(operator==KmmCommandFilterOperator.RANGE) {
            // RANGE expects `value` as "low,high" and checks both bounds inclusively; for example,
            // with "10,20" and INT64, data "15.7" becomes 15 and matches, while fewer than two
            // parts throws.
            val values = this.value.split(",").map { convert(kClass, it) as T }
            value >= values[0] && value <= values[1]
        } else {
            // The configured value is on the left, so GREATER means the data value is greater than it.
            val eqValue = convert(kClass, this.value) as T
            // RANGE is handled above, so `else` only covers operators not listed here.
            when (operator) {
                KmmCommandFilterOperator.EQUAL -> eqValue == value
                KmmCommandFilterOperator.NOT_EQUAL -> eqValue != value
                KmmCommandFilterOperator.GREATER -> eqValue < value
                KmmCommandFilterOperator.GREATER_EQUAL -> eqValue <= value
                KmmCommandFilterOperator.LESS -> eqValue > value
                KmmCommandFilterOperator.LESS_EQUAL -> eqValue >= value
                else -> false
            }
        }
    }

    private fun <T : Comparable<T>> convert(kClass: KClass<T>, str: String): Any {
        return when(kClass) {
            String::class -> str
            Long::class -> str.parseToLong()
            Double::class -> str.toDouble()
            // Timestamps are read as epoch milliseconds, and decimal input is truncated first.
            Instant::class -> Instant.fromEpochMilliseconds(str.parseToLong())
            else -> throw IllegalArgumentException("Not supported type")
        }
    }

    // Decimal values are truncated to a whole number.
    private fun String.parseToLong(): Long {
        return if (this.contains(".")) {
            this.toDouble().toLong()
        } else {
            this.toLong()
        }
    }

    fun isSatisfied(nxLogData: JsonObject): Boolean {

        // A missing key gives null, which `toString` turns into the text "null"; that text matches
        // as STRING but fails numeric parsing.
        val data = nxLogData[key]?.jsonPrimitive?.content

        return matches(data.toString())
    }
}
