/*
 * Bridges coupon redemption from this account layer to NUICoupon in two forms: redeeming a typed
 * PIN, and showing a web redemption screen. Each method copies the caller's info object into the
 * matching NUI info type and launches a coroutine on the main dispatcher. It then turns the
 * returned success, or NUIError failure, into the caller's listener result. The class keeps no
 * state, so calls are independent and need no set order.
 */
package kr.co.callalin.npaccount.coupon

import android.app.Activity
import android.content.Context
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.platform.ui.coupon.NUICoupon
import com.callalin.platform.ui.coupon.NUIRedeemCouponInfo
import com.callalin.platform.ui.coupon.NUIWebRedeemCouponInfo
import com.callalin.platform.ui.model.NUIError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kr.co.callalin.npaccount.auth.result.NXToyCloseResult
import kr.co.callalin.npaccount.listener.NPCloseListener
import kr.co.callalin.toy.listener.NPListener

class NPCoupon {

    /**
     * 쿠폰 번호 입력을 통한 쿠폰 리딤 (pin)
     * @param context Activity context
     */
    fun redeemCoupon(
        context: Context,
        redeemCouponInfo: NPRedeemCouponInfo,
        listener: NPListener
    ) {
        // A new main-thread coroutine is started per call, so this method returns at once and the
        // listener fires later.
        CoroutineScope(Dispatchers.Main).launch {
            ToyLog.dd("redeemCoupon: $redeemCouponInfo")

            // A null orderId or pin is sent as an empty string, while the other fields pass
            // through and may stay null.
            NUICoupon().redeemCoupon(context = context, info = NUIRedeemCouponInfo(
                orderId = redeemCouponInfo.orderId ?: "",
                pin = redeemCouponInfo.pin ?: "",
                characterName = redeemCouponInfo.characterName,
                worldName = redeemCouponInfo.worldName,
                characterLevel = redeemCouponInfo.characterLevel,
                characterClass = redeemCouponInfo.characterClass,
                realmId = redeemCouponInfo.realmId
            )).onSuccess {
                // Success reports a default NXToyResult, carrying nothing from the redemption
                // itself.
                listener.onResult(NXToyResult())
            }.onFailure {
                // The failure is cast to NUIError so its code, message and detail can fill the
                // result.
                val error = it as NUIError
                listener.onResult(NXToyResult(
                    error.code,
                    error.message,
                    error.detail
                ))
            }
        }
    }

    /**
     * 웹뷰를 통한 쿠폰 리딤 (webPin)
     * @param activity Activity context
     * @param webRedeemCouponInfo 웹 쿠폰 리딤 정보
     * @param closeListener 닫기 리스너
     */
    fun showCouponRedemptionWeb(
        activity: Activity,
        webRedeemCouponInfo: NPWebRedeemCouponInfo?,
        closeListener: NPCloseListener?
    ) {
        CoroutineScope(Dispatchers.Main).launch {
            ToyLog.dd("showCouponRedemptionWeb: $webRedeemCouponInfo")

            // With null webRedeemCouponInfo every field is null, yet the web screen is still
            // requested.
            NUICoupon().showCouponRedemptionWeb(activity, NUIWebRedeemCouponInfo(
                characterName = webRedeemCouponInfo?.characterName,
                worldName = webRedeemCouponInfo?.worldName,
                regionId = webRedeemCouponInfo?.regionId,
                regionName = webRedeemCouponInfo?.regionName,
                realmId = webRedeemCouponInfo?.realmId,
                characterLevel = webRedeemCouponInfo?.characterLevel,
                characterClass = webRedeemCouponInfo?.characterClass
            )).onSuccess {
                // Success closes with code 0, an empty message and "{}" detail; a null
                // closeListener means no outcome is reported.
                closeListener?.onClose(NXToyCloseResult(0, "", "{}").apply { screenName = "couponWeb" })
            }.onFailure {
                val error = it as NUIError
                // Both paths set screenName to "couponWeb" on the close result.
                closeListener?.onClose(NXToyCloseResult(error.code, error.message,
                    error.detail).apply { screenName = "couponWeb" })
            }
        }
    }
}
