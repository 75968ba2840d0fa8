/*
 * Fails a continuation with the best available message: split server error text, else the
 * exception message, else a fixed fallback.
 */
package app.cloud

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

class PlainErrorResume(
    private val ss: Array<String>?,
    private val scope: CoroutineScope,
    private val continuation: Continuation<Any?>,
    private val e: Throwable,
) : () -> Unit {
    override fun invoke() {
        // Prefer the server's "error" field over the raw exception message.
        ss?.takeIf { it.size > 1 && it[1].length > 5 }
            ?.let {
                // Keeps all but the last three characters, so an eight-character segment becomes
                // five.
                continuation.resumeWith(Result.failure(Throwable(it[1].dropLast(3))))
                return
            }
        e.message?.let {
            continuation.resumeWith(Result.failure(Throwable(it)))
            return
        }
        continuation.resumeWith(Result.failure(Throwable("Unknown Error")))
    }
}
