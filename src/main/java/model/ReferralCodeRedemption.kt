/*
 * Serializable redemption record extending ParseObject; defaults let partial input decode as null
 * users and currency, unpaid, zero bonus.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("io.lorralor.sharedmodule.model.KmmReferralCodeRedemption")
data class KmmReferralCodeRedemption(
    val codeOwner: KmmUser? = null,
    val user: KmmUser? = null,
    val isPaid: Boolean = false,
    val currency: String? = null,
    val bonus: Int = 0,
) : ParseObject()
