// Stand-in for Samsung's In-App Purchase SDK (com.samsung.android.sdk.iap.lib), which no registry serves:
// only the members the store calls. It sells the products of the stand-in markets' catalogue; a payment
// is the user's cancel unless a test has marked the next one paid (MarketStandIn.payNextPurchase), and
// the owned items are those paid and not consumed.
package com.samsung.android.sdk.iap.lib.helper

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.samsung.android.sdk.iap.lib.constants.HelperDefine
import com.samsung.android.sdk.iap.lib.listener.OnConsumePurchasedItemsListener
import com.samsung.android.sdk.iap.lib.listener.OnGetOwnedListListener
import com.samsung.android.sdk.iap.lib.listener.OnGetProductsDetailsListener
import com.samsung.android.sdk.iap.lib.listener.OnPaymentListener
import com.samsung.android.sdk.iap.lib.vo.ConsumeVo
import com.samsung.android.sdk.iap.lib.vo.ErrorVo
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo
import com.samsung.android.sdk.iap.lib.vo.ProductVo
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo
import standin.MarketStandIn

class IapHelper private constructor() {
    companion object {
        const val IAP_ERROR_NONE = 0
        const val IAP_PAYMENT_IS_CANCELED = 1
        private const val IAP_ERROR_ITEM_NOT_OWNED = -1003
        private val instance = IapHelper()

        @JvmStatic
        fun getInstance(context: Context) = instance
    }

    private val main = Handler(Looper.getMainLooper())
    private val market = "sgs"
    private val none = ErrorVo(IAP_ERROR_NONE)
    var operationMode: HelperDefine.OperationMode? = null
        private set

    fun setOperationMode(mode: HelperDefine.OperationMode) {
        operationMode = mode
    }

    /**
     * An empty string gives no products here, whereas the real SDK returns all of them.
     */
    fun getProductsDetails(productIds: String, listener: OnGetProductsDetailsListener) = main.post {
        val ids = productIds.split(",").map { it.trim() }
        listener.onGetProducts(none, ArrayList(ids.mapNotNull { MarketStandIn.catalogue[it] }.map {
            ProductVo(it.productId, it.title, it.localizedPrice, it.priceAmountMicros / 1_000_000.0, it.currency)
        }))
    }

    fun startPayment(itemId: String, obfuscatedAccountId: String?, obfuscatedProfileId: String?, listener: OnPaymentListener) = main.post {
        val order = MarketStandIn.purchase(market, itemId, 1, obfuscatedProfileId)
        if (order == null) listener.onPayment(ErrorVo(IAP_PAYMENT_IS_CANCELED, "Payment canceled."), null)
        else listener.onPayment(none, PurchaseVo(order.productId, order.purchaseToken, order.orderId, order.payload, order.receipt))
    }

    /**
     * productType is ignored, unlike the real SDK, which filters by it, and each owned item is
     * marked consumable.
     */
    fun getOwnedList(productType: String, listener: OnGetOwnedListListener) = main.post {
        listener.onGetOwnedProducts(none, ArrayList(MarketStandIn.owned(market).map {
            OwnedProductVo(it.productId, it.purchaseToken, true, it.payload, it.receipt)
        }))
    }

    fun consumePurchasedItems(purchaseIds: String, listener: OnConsumePurchasedItemsListener) = main.post {
        val consumed = purchaseIds.split(",").filter { MarketStandIn.consume(market, it) }
        if (consumed.isEmpty()) listener.onConsumePurchasedItems(ErrorVo(IAP_ERROR_ITEM_NOT_OWNED, "Item not owned."), arrayListOf())
        else listener.onConsumePurchasedItems(none, ArrayList(consumed.map { ConsumeVo(it) }))
    }
}
