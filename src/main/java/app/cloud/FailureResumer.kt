/*
 * Wraps a continuation and an error as a no-argument function that resumes the continuation with
 * that error.
 */
package app.cloud

import kotlin.coroutines.Continuation
import kotlin.coroutines.resumeWithException

internal class FailureResumer(
    private val continuation: Continuation<Any?>,
    private val error: Throwable
) : () -> Unit {
    override fun invoke() {
        continuation.resumeWithException(error)
    }
}
