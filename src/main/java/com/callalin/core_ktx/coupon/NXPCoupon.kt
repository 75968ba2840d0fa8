package com.callalin.core_ktx.coupon

import com.callalin.core_ktx.core.extensions.safeResume
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.core.networking.NXPNetworkCallback
import com.callalin.core_ktx.core.networking.rpcs.coupon.NXPCouponRequestManager
import com.callalin.core_ktx.core.networking.rpcs.coupon.request.NXPRedeemCouponRequest
import com.callalin.core_ktx.core.networking.rpcs.coupon.response.NXPRedeemCouponResponse
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * 쿠폰 기능을 제공하는 클래스입니다.
 *
 * ## 사용 가능한 기능
 * - `redeemCoupon(...)` — 쿠폰 핀 번호로 보상 수령
 */
public class NXPCoupon internal constructor() {

    /**
     * 쿠폰 핀 번호를 사용해 보상을 수령합니다.
     *
     * @param orderId 주문 고유 식별자.
     * @param pin 쿠폰 핀 번호.
     * @param gcName 게임 캐릭터 이름.
     * @param worldName 캐릭터가 속한 월드 이름.
     * @param gcLevel 캐릭터 레벨.
     * @param gcClass 캐릭터 직업명.
     * @param realmId 캐릭터가 속한 realmId.
     * @return 성공 시 [com.callalin.core_ktx.core.networking.rpcs.coupon.response.NXPRedeemCouponResponse] 객체가 담긴 `Result`.
     *         실패 시 에러 정보가 담긴 `Result`.
     */
    public suspend fun redeemCoupon(
        orderId: String,
        pin: String,
        gcName: String,
        worldName: String,
        gcLevel: Int?,
        gcClass: String,
        realmId: String
    ): Result<NXPRedeemCouponResponse> = suspendCancellableCoroutine { continuation ->
        val request: NXPRedeemCouponRequest = NXPRedeemCouponRequest(
            orderId, pin, gcName, worldName, gcLevel, gcClass, realmId
        )
        // Each call builds its own request and manager, so nothing is shared between redemptions.
        val requestManager: NXPCouponRequestManager = NXPCouponRequestManager()
        // Both callback paths end in a Result, so network errors reach the caller as
        // Result.failure holding the NXPError, not as a thrown exception.
        val callback = object : NXPNetworkCallback<NXPRedeemCouponResponse> {
            override fun onSuccess(response: NXPRedeemCouponResponse) {
                continuation.safeResume(Result.success(response))
            }

            override fun onFailure(nxpError: NXPError) {
                continuation.safeResume(Result.failure(nxpError))
            }
        }
        // The request runs asynchronously; this coroutine stays suspended until the callback
        // resumes it with a single outcome.
        requestManager.enqueue(request, NXPRedeemCouponResponse::class.java, callback)
    }
}
