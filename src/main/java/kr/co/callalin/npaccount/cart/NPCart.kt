/*
 * Wraps the NUICart library for the account SDK. Each public method launches a coroutine on the
 * main dispatcher, calls the matching NUICart operation on a fresh NUICart, and turns the returned
 * Result into an SDK result type. Failures have their NUIError code, message and detail copied
 * into errorCode, errorText and errorDetail. NPCart keeps no state of its own. The cart ID comes
 * from initCart's success value and is then passed into addCartItem, getCartProductCount and
 * showCart.
 */
package kr.co.callalin.npaccount.cart

import android.app.Activity
import android.content.Context

import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core_ktx.core.utils.ExcludeFromDocs
import com.callalin.platform.ui.cart.NUICart
import com.callalin.platform.ui.cart.NUICartItem
import com.callalin.platform.ui.model.NUIError

import kotlin.math.max

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import kr.co.callalin.npaccount.auth.result.NPGetCartProductCountResult
import kr.co.callalin.npaccount.auth.result.NPInitCartResult
import kr.co.callalin.npaccount.auth.result.NXToyCloseResult
import kr.co.callalin.npaccount.listener.NPCloseListener

@ExcludeFromDocs
class NPCart {
    /**
     * 앱에 장바구니를 초기화합니다.
     *
     * @param context       context
     * @param shopId       사용할 상점의 아이디
     * @param callback      결과를 전달받을 콜백 함수
     *
     */
    fun initCart(
        context: Context,
        shopId: String = "1",
        callback: (NPInitCartResult) -> Unit
    ) {
        // The callback runs on the main dispatcher, since the whole coroutine is launched there.
        CoroutineScope(Dispatchers.Main).launch {

            val result = NUICart().initCart(
                context = context,
                shopId = shopId
            )

            // Only one of onFailure and onSuccess fires for a given Result, so the callback is
            // invoked exactly once per call.
            result.onFailure {
                // The cast expects every failure from NUICart to be an NUIError; any other
                // throwable type makes the cast itself throw.
                val nuiError = it as NUIError
                callback.invoke(NPInitCartResult(errorCode = nuiError.code, errorText = nuiError.message, errorDetail = nuiError.detail,))
            }

            result.onSuccess {
                // The success value is the new cart's ID, which the other methods here take as
                // cartId.
                callback.invoke(NPInitCartResult( cartId = it ))
            }
        }
    }

    /**
     * 진행 중인 장바구니 화면에 상품을 추가합니다.
     *
     * @param context       context
     * @param items         아이템 리스트
     * @param callback      결과를 전달받을 콜백 함수
     *
     */
    fun addCartItem(
        context: Context,
        cartId: String,
        items: List<NPCartItem>,
        callback: (NXToyResult) -> Unit
    ) {
        CoroutineScope(Dispatchers.Main).launch {

            // Converts SDK items into NUICartItem one by one, keeping the input order.
            val itemList = mutableListOf<NUICartItem>().apply {
                items.forEach {

                    val item = NUICartItem(
                        productId = it.productId,
                        quantity  = max(it.quantity, 1),
                        meta      = it.meta ?: ""
                    )

                    add(item)
                }
            }

            val result = NUICart().addCartItem(
                context     = context,
                cartId      = cartId,
                items       = itemList.toList()
            )


            result.onFailure {
                val nuiError = it as NUIError
                callback.invoke(NXToyResult(nuiError.code, nuiError.message, nuiError.detail))
            }

            result.onSuccess {
                // Success carries no payload, so a no-argument NXToyResult is returned.
                callback.invoke(NXToyResult())
            }
        }
    }

    /**
     * 장바구니에 등록된 상품의 갯수를 반환합니다.
     *
     * @param context       context
     * @param cartId        카트 ID
     * @param callback      결과를 전달받을 콜백 함수
     *
     */
    fun getCartProductCount(
        context: Context,
        cartId: String,
        callback: (NPGetCartProductCountResult) -> Unit
    ) {
        CoroutineScope(Dispatchers.Main).launch {

            val result = NUICart().getCartProductCount(
                context  = context,
                cartId   = cartId
            )

            result.onFailure {
                val nuiError = it as NUIError
                callback.invoke(NPGetCartProductCountResult(errorCode = nuiError.code, errorText = nuiError.message, errorDetail = nuiError.detail))
            }

            result.onSuccess {
                callback.invoke(NPGetCartProductCountResult(count = it))
            }
        }
    }

    /**
     * 장바구니 화면을 띄웁니다.
     *
     * @param activity      activity
     * @param cartId        카트 ID
     * @param closeListener 화면이 닫힐 때 결과를 전달받을 리스너
     *
     */
    fun showCart(
        activity: Activity,
        cartId: String,
        closeListener: NPCloseListener?
    ) {
        CoroutineScope(Dispatchers.Main).launch {

            val result = NUICart().showCart(
                activity = activity,
                delegate = NPStoreDelegateImpl(cartId)
            )

            result.onFailure {
                val nuiError = it as NUIError
                // Both failure and success report through onClose, tagged with screenName
                // ShowCart; with a null listener the outcome is dropped.
                closeListener?.onClose(NXToyCloseResult(nuiError.code, nuiError.message, nuiError.detail).apply { screenName = "ShowCart" })
            }

            result.onSuccess {
                closeListener?.onClose(NXToyCloseResult().apply { screenName = "ShowCart" })
            }

        }
    }
}
