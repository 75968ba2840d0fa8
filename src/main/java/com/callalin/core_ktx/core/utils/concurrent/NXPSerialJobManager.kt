package com.callalin.core_ktx.core.utils.concurrent

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import com.callalin.core_ktx.core.log.ToyLog

/**
 * 코루틴 환경에서 순차 실행을 보장하는 Job 매니저
 *
 */
class NXPSerialJobManager {

    private val mutex = Mutex()

    suspend fun <T> submit(
        dispatcher: CoroutineDispatcher = Dispatchers.Main,
        block: suspend CoroutineScope.() -> T
    ) =
        mutex.withLock {
            // The lock is held until the block returns, so another submit suspends until this block
            // finishes; blocks never overlap.
            // An exception from block is rethrown by withContext, and withLock still releases the mutex.
            withContext(dispatcher) {
                ToyLog.dd("job ${block.hashCode()} is started")
                block()
            }
        }
}
