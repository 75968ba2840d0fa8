/*
 * Resumes a continuation with a stored exception when invoked, as a no-argument callback.
 */
package app.cloud

import kotlin.coroutines.Continuation
import kotlin.coroutines.resumeWithException

class FailureResume(private val continuation: Continuation<Any?>, private val e: Throwable) : () -> Unit {
    override fun invoke() {
        continuation.resumeWithException(e)
    }
}
