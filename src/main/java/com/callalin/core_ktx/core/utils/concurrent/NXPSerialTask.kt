package com.callalin.core_ktx.core.utils.concurrent

import androidx.annotation.WorkerThread

import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.DefaultCategory

import java.util.concurrent.CountDownLatch

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * 프로세스가 한개의 스레드로 실행되는 객체
 *
 * @param callback 콜백 함수(람다 표현식)
 */
abstract class NXPSerialTask<T, R>(
    private val callback: T?,
) : Runnable {

    /**
     * Count 1: the first onComplete releases run(); later calls still dispatch the callback.
     */
    private val countDownLatch = CountDownLatch(1)

    /**
     * 콜백 함수 디스패치 로직(람다 표현식)을 작성한다.
     @param callback 디스패치 대상
     @param result 결과 값
     */
    abstract fun dispatchResult(callback: T?, result: R?)

    /**
     * task 종료 지점에서 [result]를 [callback]에 전달한다.
     *
     * @param result task의 결과값
     */
    fun onComplete(result: R?) {
        MainScope().launch {
            dispatchResult(callback, result)
        }
        // Does not wait for the main-thread dispatch, so the next task may start before
        // dispatchResult runs.
        countDownLatch.countDown()
    }

    /**
     * 새로운 스레드가 생성되었을 때 동작하는 메소드
     *
     */
    @WorkerThread
    abstract fun startTask()

    /**
     * startTask가 종료되지 않으면 onComplete 메소드가 호출되지 않으므로 block 상태가 된다.
     *
     */
    override fun run() {
        try {
            startTask()
            // Holds the worker thread until onComplete, so startTask may finish its work on
            // another thread.
            countDownLatch.await()
        } catch (e: Exception) {
            // This also catches the InterruptedException from await. The callback gets nothing
            // unless onComplete already ran.
            ToyLog.e(category = DefaultCategory.COMMON, "SerialTask exception [${e.localizedMessage}]" +
                    ", stackTrace: ${e.stackTrace.joinToString()}")
        }
    }
}
