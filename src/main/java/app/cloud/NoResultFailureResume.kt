/*
 * Fails a continuation with a fixed no-result error when invoked, wrapped as a no-argument
 * callback.
 */
package app.cloud

import kotlin.coroutines.Continuation
import kotlin.coroutines.resumeWithException

class NoResultFailureResume(private val continuation: Continuation<Any?>) : () -> Unit {
    override fun invoke() {
        continuation.resumeWithException(
            Throwable("makeUserUploadS3Image - no result")
        )
    }
}
