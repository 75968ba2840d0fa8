/*
 * Serializable reply pairing a list of Command values with a refreshInterval Long.
 */
package app.cloud

import kotlinx.serialization.Serializable
import model.Command

@Serializable
data class LoginWithDataResponse(
    val commandList: List<Command>,
    val refreshInterval: Long
)
