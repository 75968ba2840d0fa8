/*
 * Serializable earnings totals in two currencies, USD and KRW, each defaulting to zero.
 */
package model

import kotlinx.serialization.Serializable

@Serializable
data class _TotalEarnings(
    val usd: Float = 0f,
    val krw: Float = 0f
)
