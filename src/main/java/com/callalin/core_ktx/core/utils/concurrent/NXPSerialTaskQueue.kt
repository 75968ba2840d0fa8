package com.callalin.core_ktx.core.utils.concurrent

import com.callalin.core_ktx.core.log.ToyLog

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

class NXPSerialTaskQueue {

    /**
     * A single thread, so tasks run one at a time in submit order.
     */
    private var executor: ExecutorService? = Executors.newSingleThreadExecutor()

    private val lock = Object()

    /**
     * 큐에 들어있는 worker thread 정리를 위한 함수
     */
    fun shutdown() {
        synchronized(lock) {
            executor?.apply {
                ToyLog.dd("$executor shutdown.")
                shutdown()
                // Queued tasks still finish on the old thread. A later submit creates a new
                // executor that does not wait for them.
                executor = null
            }
        }
    }

    /**
     * 큐에 들어있는 worker thread 강제 중지를 위한 함수
     */
    fun shutdownNow(): List<Runnable> {
        synchronized(lock) {
            return executor?.run {
                ToyLog.dd("$executor shutdownNow.")
                // Interrupts the running task and returns the tasks that never started.
                val runnableList = shutdownNow()
                executor = null
                runnableList
            } ?: emptyList()
        }
    }

    /**
     * NXPSerialTask를 큐에 넣는 함수
     *
     * @param task 싱글 스레드에서 수행될 NXPSerialTask
     *
     * @return future 객체
     */
    fun submit(task: NXPSerialTask<*, *>): Future<*> {
        synchronized(lock) {
            // Recreated on demand, so submit works again after either shutdown.
            if (executor == null) {
                executor = Executors.newSingleThreadExecutor()
            }
            ToyLog.dd("$executor submit. task:$task")
            return executor!!.submit(task)
        }
    }
}
