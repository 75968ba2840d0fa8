/*
 * Serializable pair of a command action type and its option under fixed serial names.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("io.lorralor.sharedmodule.model.KmmCommandAction")
data class KmmCommandAction(
    @SerialName("type")
    val type: CommandActionType,
    @SerialName("option")
    val option: KmmCommandActionOption
)
