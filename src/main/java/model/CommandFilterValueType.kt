/*
 * Lists the four value kinds a command filter may carry; serialization writes each under its
 * lowercase name, so TIMESTAMP becomes "timestamp".
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("io.lorralor.sharedmodule.model.KmmCommandFilterValueType")
enum class CommandFilterValueType {
    @SerialName("int64")
    INT64,

    @SerialName("double")
    DOUBLE,

    @SerialName("string")
    STRING,

    @SerialName("timestamp")
    TIMESTAMP
}
