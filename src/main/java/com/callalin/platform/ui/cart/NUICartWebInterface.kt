package com.callalin.platform.ui.cart

import android.app.Activity
import android.webkit.JavascriptInterface
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import com.callalin.platform.ui.web.NUIWebDialog
import com.callalin.platform.ui.web.jsinterface.NUIWebJavascriptInterface
import org.json.JSONArray
import org.json.JSONObject

/**
 * The cart page's bridge (window.NXCart): the page asks for its cart id, the store's products and
 * a purchase of its items, and closes itself. Each answer goes back to the page's JavaScript
 * function named by [callback], with one JSON object.
 */
class NUICartWebInterface(
    private val activity: Activity,
    private val webDialog: NUIWebDialog,
    private val delegate: NUIStoreDelegate
) : NUIWebJavascriptInterface {
    override val name = "NXCart"

    private fun answer(callback: String, result: JSONObject) = activity.runOnUiThread {
        webDialog.evaluateJavascript("$callback(${JSONObject.quote(result.toString())})")
    }

    private fun result(code: Int, text: String, detail: String) =
        JSONObject().put("errorCode", code).put("errorText", text).put("errorDetail", detail)

    @JavascriptInterface
    fun getCartId(callback: String) = answer(callback, result(0, "", "").put("cartId", delegate.getCartId()))

    /**
     * [productIds] is a JSON array of product ids.
     */
    @JavascriptInterface
    fun getProducts(productIds: String, callback: String) {
        val ids = JSONArray(productIds).let { array -> List(array.length()) { array.getString(it) } }
        activity.runOnUiThread {
            delegate.getProducts(activity, ids) { code, text, detail, products ->
                answer(callback, result(code, text, detail).put("products", JSONArray(NXPJsonUtil.toJsonString(products ?: emptyList<Any>()))))
            }
        }
    }

    /**
     * [products] is a JSON array of {productId, quantity, meta}.
     */
    @JavascriptInterface
    fun purchase(products: String, csMeta: String, servicePayload: String, callback: String) {
        val list = JSONArray(products).let { array ->
            List(array.length()) { index ->
                array.getJSONObject(index).let { item -> item.keys().asSequence().associateWith { item.get(it).toString() } }
            }
        }
        ToyLog.dd("cart purchase: $list")
        activity.runOnUiThread {
            delegate.purchase(activity, list, csMeta, servicePayload) { code, text, detail -> answer(callback, result(code, text, detail)) }
        }
    }

    @JavascriptInterface
    fun close() = activity.runOnUiThread { webDialog.dismissAllowingStateLoss() }
}
