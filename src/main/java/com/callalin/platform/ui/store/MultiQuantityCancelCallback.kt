/*
 * Resumes a waiting quantity-selection coroutine with a user-cancel failure, so dismissing the
 * quantity popup ends that wait as an error.
 */
package com.callalin.platform.ui.store

import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

/*
    다중 수량 선택 팝업 콜백
 */
internal class MultiQuantityCancelCallback(private val continuation: CancellableContinuation<Result<Int>>) : () -> Unit {
    override fun invoke() {
        continuation.resume(Result.failure(NUIStoreErrors.vendorPurchaseUserCancelError("Did not select quantity.")))
    }
}
