/*
 * Holds an out-of-app purchase update until it can reach the registered callback while the app
 * process is resumed. onUpdated marks an update as pending and delivers it at once only if the
 * process is resumed and a callback exists. onResume retries after 1000 ms on the main looper, and
 * setCallback retries immediately. The pending flag clears only when a callback actually runs, so
 * an update raised while paused or with no callback waits for the next chance.
 */
package com.callalin.platform.ui.store

import android.os.Handler
import android.os.Looper

import com.callalin.core_ktx.core.android.NXPProcessLifecycleCallbackManager
import com.callalin.core_ktx.core.android.NXPProcessLifecycleObserver

internal object NUIStoreOutOfAppPurchasesProcessor {

    private var outOfAppPurchasesCallback: (() -> Unit)? = null
    private var updateEvent = false
    private var canReceiveEvent = false
    private const val MESSAGE_SEND_RECEIVE_EVENT_FOR_PENDING = -1
    private const val SEND_MESSAGE_DELAY_MS = 1000L

    private val handler = Handler(
        Looper.getMainLooper()
    ) { message ->
        when (message.what) {
            MESSAGE_SEND_RECEIVE_EVENT_FOR_PENDING -> {
                sendEvent()
                true
            }
            else -> false
        }
    }

    private val processLifecycleObserver = object : NXPProcessLifecycleObserver {

        override fun onResume() {
            // 약간의 딜레이를 준 뒤 대기 중인 이벤트를 발생시킴
            canReceiveEvent = true
            handler.sendEmptyMessageDelayed(MESSAGE_SEND_RECEIVE_EVENT_FOR_PENDING, SEND_MESSAGE_DELAY_MS)
        }

        override fun onPause() {
            canReceiveEvent = false
        }
    }

    /**
     * Runs on first access of the object, so the lifecycle observer is registered only once the
     * processor is used.
     */
    init {
        NXPProcessLifecycleCallbackManager.getInstance().addProcessLifecycleObserver(processLifecycleObserver)
    }

    private fun isNotReceivable(): Boolean {
        return !canReceiveEvent || outOfAppPurchasesCallback == null
    }

    private fun sendEvent() {
        if (!updateEvent) {
            return
        }
        outOfAppPurchasesCallback?.let {
            it()
            updateEvent = false
        }
    }

    fun onUpdated() {
        updateEvent = true
        if (isNotReceivable()) {
            return
        }
        sendEvent()
    }

    fun removeCallback() {
        outOfAppPurchasesCallback = null
    }

    fun setCallback(callback: () -> Unit) {
        outOfAppPurchasesCallback = callback
        sendEvent()
    }
}
