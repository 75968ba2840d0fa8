/*
 * Serializable login result carrying a list of KmmAppTestEvent values as nxlogEvents.
 */
package app.cloud

import kotlinx.serialization.Serializable
import model.KmmAppTestEvent

@Serializable
data class LoginResponseResult(
    val nxlogEvents: List<KmmAppTestEvent>
)
