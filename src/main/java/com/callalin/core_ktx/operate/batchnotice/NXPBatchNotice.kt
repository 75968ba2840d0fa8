/*
 * Asks the server whether a batch notice exists for a community and hands the parsed response to
 * the caller's callback. The request carries the current session's auth credential and the shared
 * request configuration.
 */
package com.callalin.core_ktx.operate.batchnotice

import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.auth.NXPAuth
import com.callalin.core_ktx.core.networking.NXPNetworkCallback
import com.callalin.core_ktx.core.networking.rpcs.bolt.NXPBoltRequestManager
import com.callalin.core_ktx.core.networking.rpcs.operate.request.NXPExistBatchNoticeRequest
import com.callalin.core_ktx.core.networking.rpcs.operate.response.NXPExistBatchNoticeResponse

class NXPBatchNotice {
    companion object {
        fun fetchBatchNotice(communityId: Long, callback: NXPNetworkCallback<NXPExistBatchNoticeResponse>) {
            // A new request manager is built on each call. The credential is read from the session
            // singleton at call time, so the request reflects whichever session is active then.
            NXPBoltRequestManager().enqueue(
                NXPExistBatchNoticeRequest(
                    NXToySessionManager.getInstance().authRequestCredential,
                    NXPAuth.requestConfiguration,
                    communityId
                ), NXPExistBatchNoticeResponse::class.java, callback
            )
        }
    }
}
