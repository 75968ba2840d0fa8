package kr.co.callalin.npaccount.obd.result.model

/**
 * Represents the progress of checking resources.
 *
 * @property verifiedCount The number of resources that have been verified.
 * @property totalCount The total number of resources to verify.
 */
data class NPObdCheckResourceProgress(
    val verifiedCount: Int,
    val totalCount: Int,
)
