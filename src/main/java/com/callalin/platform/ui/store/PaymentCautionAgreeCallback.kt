/*
 * Resumes a waiting payment-caution coroutine with success when the user agrees to the caution
 * dialog.
 */
package com.callalin.platform.ui.store

import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

internal class PaymentCautionAgreeCallback(private val continuation: CancellableContinuation<Result<Unit>>) : () -> Unit {
    override fun invoke() {
        continuation.resume(Result.success(Unit))
    }
}
