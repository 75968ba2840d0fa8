/*
 * Resumes only a cancellable continuation that is still active, and leaves any other continuation
 * untouched.
 */
package com.callalin.core_ktx.core.extensions

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

fun <T> Continuation<T>.safeResume(value: T) {
    if (this is CancellableContinuation<T> && isActive) resume(value)
}
