package kr.co.callalin.npaccount.obd.result.model

/**
 * Represents the progress of verifying resources during an OBD operation.
 *
 * @property verifiedCount The number of resources that have been verified so far.
 * @property totalCount The total number of resources to be verified.
 */
data class NPObdValidateResourceProgress(
    val verifiedCount: Int,
    val totalCount: Int,
)
