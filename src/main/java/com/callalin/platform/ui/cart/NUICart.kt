/*
 * Wraps cart calls on NXPCart for the UI layer and returns results as NUIError failures with
 * localized messages. Each suspend method checks its preconditions in a fixed order: a valid login
 * session first, then non-empty identifiers. The first check that fails returns right away, and no
 * network call is made. After that the method calls NXPCart and maps the outcome: success values
 * are unwrapped, and failures are rewrapped from NXPError. initCart also stores an SDK key in the
 * shared NXPCart.incartApiKey, while showCart opens a commerce web dialog and suspends until that
 * dialog closes.
 */
package com.callalin.platform.ui.cart

import android.app.Activity
import android.content.Context
import com.callalin.core_ktx.core.android.NXPApplicationConfigInterface
import com.callalin.core_ktx.core.android.NXPApplicationConfigManager
import com.callalin.core.auth.AuthErrorCode
import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.cart.NXPCart
import com.callalin.core_ktx.core.extensions.safeResume
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.platform.games.Games
import com.callalin.platform.ui.R
import com.callalin.platform.ui.model.NUIError
import com.callalin.platform.ui.security.NUISecurity
import com.callalin.platform.ui.util.NUILocaleManager
import com.callalin.platform.ui.web.NUIWebDialog
import com.callalin.platform.ui.web.NUIWebInfo
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Holds no state of its own; every method builds a fresh NXPCart, and the only value shared
 * between calls is the incartApiKey that initCart sets on NXPCart.
 */
class NUICart {

    /**
     * Sends the given items to the cart and gives back Unit on success. The checks run in order
     * (session, cart id, items), so an empty cartId together with an empty list fails with the
     * "invalid cart id." detail.
     */
    suspend fun addCartItem(
        context: Context,
        cartId: String,
        items: List<NUICartItem>
    ): Result<Unit> {
        // 로그인 세션 확인
        if (NXToySessionManager.getInstance().validSession == null) {
            return Result.failure(
                NUIError(
                    AuthErrorCode.InvalidAuth.value,
                    NUILocaleManager.localizedContext(context).getString(R.string.npres_common_need_to_login),
                    "not logged in user."
                )
            )
        }

        if (cartId.isEmpty()) {
            return Result.failure(
                NUIError(
                    NUICartErrorCode.InvalidParameter.rawValue,
                    NUILocaleManager.localizedContext(context).getString(R.string.npres_common_invalid_parameter),
                    "invalid cart id."
                )
            )
        }

        if (items.isEmpty()) {
            return Result.failure(
                NUIError(
                    NUICartErrorCode.InvalidParameter.rawValue,
                    NUILocaleManager.localizedContext(context).getString(R.string.npres_common_invalid_parameter),
                    "invalid items."
                )
            )
        }

        val nxpCart = NXPCart()
        // Each NUICartItem becomes a map through toMap, and the list keeps the caller's order.
        val nxpCartItems = items.map { it.toMap() }

        // The response body on success is discarded, so callers only learn that the add succeeded.
        return nxpCart.addCartItem(cartId, nxpCartItems)
            .fold({ Result.success(Unit) }) {
                // The error code is carried over unchanged, and a null errorText or errorDetail
                // becomes an empty string.
                val error = it as NXPError
                Result.failure(NUIError(error.errorCode, error.errorText ?: "", error.errorDetail ?: ""))
            }
    }

    /**
     * Returns only the count field of the cart product count response, after the same session and
     * cart id checks as addCartItem.
     */
    suspend fun getCartProductCount(
        context: Context,
        cartId: String
    ): Result<Int> {
        // 로그인 세션 확인
        if (NXToySessionManager.getInstance().validSession == null) {
            return Result.failure(
                NUIError(
                    AuthErrorCode.InvalidAuth.value,
                    NUILocaleManager.localizedContext(context).getString(R.string.npres_common_need_to_login),
                    "not logged in user."
                )
            )
        }

        if (cartId.isEmpty()) {
            return Result.failure(
                NUIError(
                    NUICartErrorCode.InvalidParameter.rawValue,
                    NUILocaleManager.localizedContext(context).getString(R.string.npres_common_invalid_parameter),
                    "invalid cart id."
                )
            )
        }

        val nxpCart = NXPCart()
        return nxpCart.getCartProductCount(cartId)
            .fold(
                { Result.success(it.count) }
            ) {
                val error = it as NXPError
                Result.failure(NUIError(error.errorCode, error.errorText ?: "", error.errorDetail ?: ""))
            }
    }

    /**
     * Gets an SDK key for the "incart" scope and stores it on NXPCart, then initializes a cart for
     * shopId and returns the cartId from the response.
     */
    suspend fun initCart(context: Context, shopId: String): Result<String> {
        // 로그인 세션 확인
        if (NXToySessionManager.getInstance().validSession == null) {
            return Result.failure(
                NUIError(
                    AuthErrorCode.InvalidAuth.value,
                    NUILocaleManager.localizedContext(context).getString(R.string.npres_common_need_to_login),
                    "not logged in user."
                )
            )
        }

        if (shopId.isEmpty()) {
            return Result.failure(
                NUIError(
                    NUICartErrorCode.InvalidParameter.rawValue,
                    NUILocaleManager.localizedContext(context).getString(R.string.npres_common_invalid_parameter),
                    "invalid shop id."
                )
            )
        }

        val sdkKeyResult = NUISecurity.getSdkKey(context, "incart")
        // The key is assigned on the class, not on an instance, so every later NXPCart sees it.
        sdkKeyResult.onSuccess {
            NXPCart.incartApiKey = it
        }

        // If getting the key fails, the method returns before creating NXPCart. Any key stored by
        // an earlier successful call stays in place.
        sdkKeyResult.exceptionOrNull()?.let {
            val error = it as NXPError
            return Result.failure(NUIError(error.errorCode, error.errorText ?: "", error.errorDetail ?: ""))
        }

        val nxpCart = NXPCart()
        return nxpCart.initCart(shopId).fold(
            { Result.success(it.cartId) },
        ) {
            val error = it as NXPError
            Result.failure(NUIError(error.errorCode, error.errorText ?: "", error.errorDetail ?: ""))
        }
    }

    /**
     * Opens the cart page in a web dialog and resumes with success when the dialog closes. Once
     * the dialog is shown, no failure path remains.
     */
    suspend fun showCart(activity: Activity, delegate: NUIStoreDelegate): Result<Unit> {
        // 로그인 세션 확인
        if (NXToySessionManager.getInstance().validSession == null) {
            return Result.failure(
                NUIError(
                    AuthErrorCode.InvalidAuth.value,
                    NUILocaleManager.localizedContext(activity.applicationContext).getString(R.string.npres_common_need_to_login),
                    "not logged in user."
                )
            )
        }

        // Uses isBlank, unlike the other methods, so a cart id made only of whitespace is rejected
        // here as well.
        if (delegate.getCartId().isBlank()) {
            return Result.failure(
                NUIError(
                    NUICartErrorCode.InvalidParameter.rawValue,
                    NUILocaleManager.localizedContext(activity.applicationContext).getString(R.string.npres_common_invalid_parameter),
                    "invalid cart id."
                )
            )
        }

        // gid comes from the app config's serviceId, while gsid, gcid and worldId come from Games.
        // A null among the last three fails with its own detail text.
        val gid: String = NXPApplicationConfigManager.getInstance().serviceId
        val games = Games.getInstance()
        val gsid = games.nxcmdServerID
            ?: return Result.failure(
                NUIError(
                    NUICartErrorCode.InvalidParameter.rawValue,
                    NUILocaleManager.localizedContext(activity.applicationContext).getString(R.string.npres_common_invalid_parameter),
                    "invalid gsid."
                )
            )
        val gcid = games.characterID
            ?: return Result.failure(
                NUIError(
                    NUICartErrorCode.InvalidParameter.rawValue,
                    NUILocaleManager.localizedContext(activity.applicationContext).getString(R.string.npres_common_invalid_parameter),
                    "invalid gcid."
                )
            )
        val worldId = games.worldID
            ?: return Result.failure(
                NUIError(
                    NUICartErrorCode.InvalidParameter.rawValue,
                    NUILocaleManager.localizedContext(activity.applicationContext).getString(R.string.npres_common_invalid_parameter),
                    "invalid world id."
                )
            )

        // The coroutine stays suspended until the close listener fires. It is resumed only from
        // that listener.
        return suspendCancellableCoroutine { cont ->
            val subUrl = "/cart?cartId=${delegate.getCartId()}&gid=${gid}&gsid=${gsid}&gcid=${gcid}&worldId=${worldId}&clientType=ingame-mobile"
            // The base is the server URL configured for the Commerce server type, and the query
            // path is appended to it.
            val url = NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.Commerce) + subUrl
            ToyLog.dd("showCart url: $url")

            val webInfo = NUIWebInfo(url)
            webInfo.hasTitleBar = false
            webInfo.inSignSSO = true

            val webDialog = NUIWebDialog.newInstance(activity, webInfo, false)
            // The web interface receives the activity, the dialog and the delegate. It and the
            // close listener are both attached before showDialog is called.
            val webInterface = NUICartWebInterface(activity, webDialog, delegate)
            // Both close-listener arguments are ignored, so every close resumes with
            // Result.success(Unit).
            webDialog.setCloseListener { _, _ ->
                cont.safeResume(Result.success(Unit))
            }
            webDialog.addJavascriptInterface(webInterface)
            webDialog.showDialog(activity, "ShowCart")
        }
    }
}
