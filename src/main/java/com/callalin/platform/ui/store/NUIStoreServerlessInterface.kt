/*
 * Finishes a transaction by its identifier and reports the outcome as a Result.
 */
package com.callalin.platform.ui.store

internal interface NUIStoreServerlessInterface {
    suspend fun finish(transactionId: String): Result<Unit>
}
