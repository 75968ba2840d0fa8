/*
 * Sends push-related calls: token registration, delivery and click acknowledgements, push logs and
 * upstream button actions. Each method builds one request, creates a new push request manager and
 * enqueues the request with an empty-response type, so none of them returns a value. Only
 * registerPush and sendClickEventAck let the caller observe the outcome; sendAck, sendPushLog and
 * sendUpstream just log success or failure through ToyLog. sendPushLog alone checks configuration
 * first and does nothing when no analytics region host is set.
 */
package com.callalin.core_ktx.push

import com.callalin.core_ktx.core.android.NXPApplicationConfigManager
import com.callalin.core_ktx.core.utils.preference.NXPCommonPreferenceController as NXToyCommonPreferenceController
import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.Push
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.core.networking.NXPNetworkCallback
import com.callalin.core_ktx.core.networking.rpcs.NXPEmptyResponse
import com.callalin.core_ktx.core.networking.rpcs.push.NXPPushRequestManager
import com.callalin.core_ktx.core.networking.rpcs.push.request.NXPPushAckRequest
import com.callalin.core_ktx.core.networking.rpcs.push.request.NXPPushClickRequest
import com.callalin.core_ktx.core.networking.rpcs.push.request.NXPPushLogRequest
import com.callalin.core_ktx.core.networking.rpcs.push.request.NXPRegisterTokenRequest
import com.callalin.core_ktx.core.networking.rpcs.push.request.NXPUpstreamRequest

object NXPPush {
    //    registerPush
    fun registerPush(
        pushToken: String,
        npToken: String?,
        callback: NXPNetworkCallback<NXPEmptyResponse>,
    ) {
        NXPPushRequestManager().run {
            // A null npToken is sent as an empty string, while service id, country and locale are
            // read from the application config and common preferences at call time.
            NXPRegisterTokenRequest(
                serviceId = NXPApplicationConfigManager.getInstance().serviceId,
                pushToken = pushToken,
                npToken = npToken.orEmpty(),
                country = NXToyCommonPreferenceController.getInstance().country,
                locale = NXToyCommonPreferenceController.getInstance().locale,
            ).run {
                enqueue(this, NXPEmptyResponse::class.java, callback)
            }
        }
    }

    /**
     * The message map is passed unchanged as the acknowledgement payload.
     */
    fun sendAck(
        message: Map<String, Any>,
    ) {
        NXPPushRequestManager().run {
            NXPPushAckRequest(
                message = message,
            ).run {
                // The callback only logs, so no outcome of the acknowledgement is returned to the
                // caller.
                enqueue(this, NXPEmptyResponse::class.java, object : NXPNetworkCallback<NXPEmptyResponse> {
                    override fun onSuccess(response: NXPEmptyResponse) {
                        ToyLog.d(
                            Push.PUSH,
                            "handlePushReceiveEvent request was successful. response:$response"
                        )
                    }

                    override fun onFailure(nxpError: NXPError) {
                        ToyLog.e(Push.PUSH, "sendAck error:" + nxpError.toJsonString())

                    }

                })
            }
        }
    }

    /**
     * The callback is optional, so callers may ignore the result of the click acknowledgement.
     */
    fun sendClickEventAck(
        pushId: String,
        messageId: String,
        callback: NXPNetworkCallback<NXPEmptyResponse>? = null,
    ) {
        NXPPushRequestManager().run {
            NXPPushClickRequest(
                pushId = pushId,
                messageId = messageId
            ).run {
                // This wrapper logs first and then forwards to the optional caller callback; with
                // the default null callback, the result is only logged.
                enqueue(this, NXPEmptyResponse::class.java, object : NXPNetworkCallback<NXPEmptyResponse> {
                    override fun onSuccess(response: NXPEmptyResponse) {
                        ToyLog.d(Push.PUSH, "sendClickEventAck was successful. response:$response")
                        callback?.onSuccess(response)
                    }

                    override fun onFailure(nxpError: NXPError) {
                        ToyLog.e(Push.PUSH, "sendClickEventAck error: " + nxpError.toJsonString())
                        callback?.onFailure(nxpError)
                    }
                })
            }
        }
    }

    fun sendPushLog(
        logObject: Map<String, Any>,
        npsn:String = NXToySessionManager.getInstance().validSession?.userId ?: "0",
        message: Map<String, Any>? = null,
    ) {
        val analyticsRegionHost = NXPApplicationConfigManager.getInstance().analyticsRegionHost

        // An empty analytics region host returns before any manager or request is created, so
        // nothing is sent and no callback fires.
        if(analyticsRegionHost.isEmpty()){
            ToyLog.d(Push.PUSH, "SendPushLog was not proceed due to NexonAnalytics was not set")
            return
        }

        NXPPushRequestManager().run {
            NXPPushLogRequest(
                logObject = logObject,
                message = message,
                npsn = npsn
            ).run {
                // As in sendAck, results are only logged.
                enqueue(this, NXPEmptyResponse::class.java, object : NXPNetworkCallback<NXPEmptyResponse> {
                    override fun onSuccess(response: NXPEmptyResponse) {
                        ToyLog.d(
                            Push.PUSH,
                            "handle toyPushLog request was successful. response:$response"
                        )
                    }

                    override fun onFailure(nxpError: NXPError) {
                        ToyLog.e(Push.PUSH, "sendPushLog error:" + nxpError.toJsonString())

                    }

                })
            }
        }
    }

    fun sendUpstream(
        url: String,
        buttonInfo: Map<String, Any>,
        message: Map<String, Any>,
    ) {
        NXPPushRequestManager().run {
            NXPUpstreamRequest(
                url = url,
                buttonInfo = buttonInfo,
                message = message,
            ).run {
                enqueue(this, NXPEmptyResponse::class.java, object : NXPNetworkCallback<NXPEmptyResponse> {
                    override fun onSuccess(response: NXPEmptyResponse) {
                        ToyLog.d(
                            Push.PUSH,
                            "handleUpstreamAction request was successful. response:$response"
                        )
                    }

                    override fun onFailure(nxpError: NXPError) {
                        // Failures are logged under the RICH_PUSH tag, while successes use PUSH.
                        ToyLog.e(Push.RICH_PUSH, "sendUpstream error:" + nxpError.toJsonString())

                    }

                })
            }
        }
    }
}
