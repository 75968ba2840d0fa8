/*
 * Serializable referral record with an optional customer code and user, both null when absent.
 */
package model

import kotlinx.serialization.Serializable

@Serializable
data class KmmReferralCode(
    val customerCode : String? = null,
    val user: KmmUser? = null
) : ParseObject()
