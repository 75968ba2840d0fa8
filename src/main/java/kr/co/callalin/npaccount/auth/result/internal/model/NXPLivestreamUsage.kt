/*
 * Immutable data record carrying two integer usage values, useIM and useKpi.
 */
package kr.co.callalin.npaccount.auth.result.internal.model

data class NXPLivestreamUsage(
    val useIM : Int,
    val useKpi: Int,
)
