package com.callalin.platform.ui.coupon

import android.app.Activity
import android.content.Context

import com.callalin.core_ktx.core.android.NXPApplicationConfigInterface
import com.callalin.core_ktx.core.android.NXPApplicationConfigManager
import com.callalin.core.auth.AuthErrorCode
import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.core.android.NXPDevice
import com.callalin.core_ktx.core.extensions.orEmptyJsonString
import com.callalin.core_ktx.core.extensions.safeResume
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import com.callalin.core_ktx.coupon.NXPCoupon
import com.callalin.platform.games.Games
import com.callalin.platform.ui.R
import com.callalin.platform.ui.model.NUIError
import com.callalin.platform.ui.model.toUIError
import com.callalin.platform.ui.util.NUILocaleManager
import com.callalin.platform.ui.web.NUIWebDialog
import com.callalin.platform.ui.web.NUIWebInfo

import java.net.URLEncoder

import kotlinx.coroutines.suspendCancellableCoroutine

class NUICoupon {
    /**
     * Query entries with null values are omitted rather than sent empty.
     */
    private fun createWebInfo(queryParameters: Map<String, String?>): NUIWebInfo{
        // Device locale becomes the first path segment, e.g. "ko_KR" turns into
        // "/ko-kr/in-app?...".
        val locale = NXPDevice.getLocale().localeCode.replace('_', '-').lowercase()
        // Keys and values are UTF-8 URL-encoded in map order, e.g. gcName "A B" becomes
        // gcName=A+B.
        val path = "/$locale/in-app?" + queryParameters
            .filterValues { it != null }
            .map { (key, value) ->
                "${URLEncoder.encode(key, "UTF-8")}=${
                    URLEncoder.encode(
                        value,
                        "UTF-8"
                    )
                }"
            }
            .joinToString("&")
        
        // The path already starts with '/', so it is appended to the CouponWeb server URL as-is.
        val url = NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.CouponWeb) + path

        ToyLog.dd("coupon web url: $url")

        val webInfo = NUIWebInfo(url)
        webInfo.hasTitleBar = false
        webInfo.inSignSSO = true

        return webInfo
    }

    /**
     * 사용자의 쿠폰 정보(orderId, pin)를 서버에 전달하고 검증합니다.
     *
     * 성공 시 [Result.success]를 반환합니다.
     * 실패 시 [Result.failure] 및 [NUIError] 내부에 아래 표의 에러 코드를 포함합니다:
     *
     * | 오류 코드 | 설명 | 해결 방법 |
     * |-----------|------|------------|
     * | [AuthErrorCode.InvalidAuth] | 유저 인증이 필요한 상황에서 유저가 로그인하지 않은 상태입니다. | 로그인을 진행해주세요. |
     * | [NUICouponErrorCode.InvalidParameter] (`67000`) | 함수의 인자값이 올바르지 않습니다. | `orderId` 및 `pin` 값을 확인해 주세요. |
     *
     * 서버가 실패 코드를 응답하면 해당 코드와 메시지가 [NUIError]에 담깁니다.
     *
     * @param context 현재 화면의 `Context` (언어 설정 등을 참조하기 위해 사용됨)
     * @param info 쿠폰 정보
     *
     * @return [Result]의 [NUIError] 오류가 발생하는 경우에 대한 설명은 표를 확인해주시기 바랍니다.
     */
    suspend fun redeemCoupon(
        context: Context,
        info: NUIRedeemCouponInfo
    ): Result<Unit> {
        /**
         * 사용자의 로그인 여부 체크 (유저 인증 필요)
         */
        val session = NXToySessionManager.getInstance().validSession
        // Login is checked before the arguments, so a logged-out caller gets InvalidAuth even with
        // a blank orderId or pin.
        if (session == null) {
            return Result.failure(
                NUIError(
                    code = AuthErrorCode.InvalidAuth.value,
                    detail = "not logged in user.",
                    message = NUILocaleManager
                        .localizedContext(context)
                        .getString(R.string.npres_common_need_to_login)
                )
            )
        }

        /**
         * 함수 Parameter 체크
         */
        // orderId 체크
        val orderId = info.orderId
        // Null, empty and whitespace-only values are all rejected; past this check orderId is
        // non-null.
        if(orderId.isNullOrBlank()) {
            return Result.failure(
                NUIError(
                    code = NUICouponErrorCode.InvalidParameter.rawValue,
                    detail = "invalid order id.",
                    message = NUILocaleManager
                        .localizedContext(context)
                        .getString(R.string.npres_common_invalid_parameter)
                )
            )
        }

        // pin 값 체크
        val pin = info.pin
        if(pin.isNullOrBlank()) {
            return Result.failure(
                NUIError(
                    code = NUICouponErrorCode.InvalidParameter.rawValue,
                    detail = "invalid pin.",
                    message = NUILocaleManager
                        .localizedContext(context)
                        .getString(R.string.npres_common_invalid_parameter)
                )
            )
        }

        // Character, world and realm fields are forwarded without validation.
        val result = NXPCoupon().redeemCoupon(
            orderId = orderId,
            pin = pin,
            gcName = info.characterName.orEmpty(),
            worldName = info.worldName.orEmpty(),
            gcLevel = info.characterLevel,
            gcClass = info.characterClass.orEmpty(),
            realmId = info.realmId.orEmpty()
        )

        // The return inside this inline lambda leaves redeemCoupon, so the failure path below runs
        // only when the request itself failed.
        result.onSuccess {
            // A delivered response can still be a failure: any sdkResCode other than 0 becomes an
            // NUIError carrying the server's code and message.
            return if(it.sdkResCode.toInt() == NUICouponErrorCode.Success.rawValue) {
                Result.success(Unit)
            } else {
                Result.failure(
                    NUIError(
                        code = it.sdkResCode.toInt(),
                        detail = NXPJsonUtil.toJsonString(it.detail).orEmptyJsonString(),
                        message = it.message
                    )
                )
            }
        }

        // NXPCoupon 실패는 NXPError로 전달된다.
        return Result.failure((result.exceptionOrNull() as NXPError).toUIError())
    }

    /**
     * 쿠폰 입력 웹 화면을 다이얼로그로 띄웁니다.
     *
     * 결과와 관계없이 해당 화면이 닫힐 때 [Result.success]를 반환합니다.
     *
     * @param activity 현재 `Activity`
     * @param info 웹 쿠폰 정보
     */
    suspend fun showCouponRedemptionWeb(
        activity: Activity,
        info: NUIWebRedeemCouponInfo
    ): Result<Unit> {
        val gid: String = NXPApplicationConfigManager.getInstance().serviceId
        val games = Games.getInstance()

        // characterLevel is stringified so it is always sent; other null values are dropped when
        // the URL is built.
        val queryParameters = mapOf(
            "gid" to gid,
            "gcId" to games.characterID,
            "gcName" to info.characterName,
            "worldId" to games.worldID,
            "worldName" to info.worldName,
            "regionId" to info.regionId,
            "regionName" to info.regionName,
            "realmId" to info.realmId,
            "gcLevel" to info.characterLevel.toString(),
            "gcClass" to info.characterClass,
        )

        // Suspends until the dialog closes and then always resumes with success; the redemption
        // outcome is not reported.
        return suspendCancellableCoroutine { cont ->
            val info = createWebInfo(queryParameters)
            NUIWebDialog.newInstance(activity, info, false).apply {
                setCloseListener { _, _ ->
                    cont.safeResume(Result.success(Unit))
                }
                showDialog(activity, "CouponWeb")
            }
        }
    }
}
