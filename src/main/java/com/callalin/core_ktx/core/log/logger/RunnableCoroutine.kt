/*
 * A single-method callback whose action suspends, so it must run inside a coroutine.
 */
package com.callalin.core_ktx.core.log.logger

fun interface RunnableCoroutine {
    suspend fun run()
}
