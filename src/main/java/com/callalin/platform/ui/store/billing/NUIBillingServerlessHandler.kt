/*
 * Sends a finish request for a stamp token to the stamp server and turns the outcome into a
 * Result<Unit>. An empty token fails before any network call. A server failure is logged and
 * returned as a stamp error. The request carries whatever ticket NUIStore holds at call time.
 */
package com.callalin.platform.ui.store.billing

import com.callalin.core_ktx.core.log.model.Store
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.core.networking.rpcs.stamp.NXPStampApi
import com.callalin.core_ktx.core.networking.rpcs.stamp.NXPStampApiService
import com.callalin.platform.ui.store.NUIStore
import com.callalin.platform.ui.store.NUIStoreErrors
import com.callalin.platform.ui.store.NUIStoreLog

internal class NUIBillingServerlessHandler() {

    /**
     * stampToken 으로 finish API 요청
     * 정상처리일 경우 성공 코드를 응답
     * 아닐경우 stamp 오류 응답
     */
    suspend fun finish(stampToken: String): Result<Unit> {
        // 토큰 유효성 체크
        if (stampToken.isEmpty()) {
            return Result.failure(
                NUIStoreErrors.billingParameterInvalidError(
                    "StampToken is empty."
                )
            )
        }

        // 요청
        val api = NXPStampApi.Server(
            serverApi = NXPStampApi.ServerApi.Finish(
                ticket = NUIStore.ticket,
                stampToken = stampToken
            )
        )

        NXPStampApiService().finish(api).onSuccess { responseObject ->
            NUIStoreLog.dd("[finish - success]")
        }.onFailure { error ->
            val e = error as NXPError
            NUIStoreLog.e(
                Store.BILLING, "[finish - fail]",
                mapOf(NUIStoreLog.StoreFeatureKey.StoreError to e.toJsonString().toString())
            )
            return Result.failure(NUIStoreErrors.stampError(e))
        }

        return Result.success(Unit)
    }
}
