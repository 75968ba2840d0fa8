/*
 * Resumes a continuation successfully with the stored value once invoked.
 */
package app.cloud

import kotlin.coroutines.Continuation

class PlainSuccessResume(
    private val continuation: Continuation<Any?>,
    private val value: Any,
) : () -> Unit {
    override fun invoke() {
        continuation.resumeWith(Result.success(value))
    }
}
