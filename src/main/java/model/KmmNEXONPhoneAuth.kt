/*
 * Serializable ParseObject with an optional nexonId and KmmUser; both default to null, so decoding
 * still succeeds when either field is absent.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("io.lorralor.sharedmodule.model.KmmNEXONPhoneAuth")
data class KmmNEXONPhoneAuth(
    val nexonId: String? = null,
    val user: KmmUser? = null
) : ParseObject()
