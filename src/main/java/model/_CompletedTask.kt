/*
 * Holds one completed-task record for kotlinx.serialization, under the fixed serial name declared
 * below instead of its Kotlin class path.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so input lacking type, date or fromUser still decodes, with date
 * then 0 and the strings null.
 */
@Serializable
@SerialName("io.lorralor.sharedmodule.model._CompletedTask")
data class _CompletedTask(
    @SerialName("type")
    val type: String? = null,

    @SerialName("date")
    val date: Long = 0,

    @SerialName("fromUser")
    val fromUser: String? = null
)
