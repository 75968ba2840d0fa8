/*
 * Resumes a waiting quantity-selection coroutine with the chosen quantity as a success, the
 * counterpart of the cancel callback.
 */
package com.callalin.platform.ui.store

import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

/*
    다중 수량 결제시 수량 콜백
 */
internal class MultiQuantitySelectionCallback(private val continuation: CancellableContinuation<Result<Int>>) : (Int) -> Unit {
    override fun invoke(quantity: Int) {
        continuation.resume(Result.success(quantity))
    }
}
