/*
 * Serializable record of four optional TotalEarnings entries, one per source; each one is null
 * unless the data supplies it.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable @SerialName("io.lorralor.sharedmodule.model._UpcomingCredits")
data class _UpcomingCredits(
    val bank: TotalEarnings? = null,
    val other: TotalEarnings? = null,
    val paypal: TotalEarnings? = null,
    val amazon: TotalEarnings? = null

)
