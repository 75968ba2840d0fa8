/*
 * Resumes a waiting payment-caution coroutine with a user-cancel failure when the user declines
 * the caution dialog, ending that wait as an error.
 */
package com.callalin.platform.ui.store

import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

internal class PaymentCautionCancelCallback(private val continuation: CancellableContinuation<Result<Unit>>) : () -> Unit {
    override fun invoke() {
        continuation.resume(Result.failure(NUIStoreErrors.vendorPurchaseUserCancelError("Did not agree to payment cancellation.")))
    }
}
