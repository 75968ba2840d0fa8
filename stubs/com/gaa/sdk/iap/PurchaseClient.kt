// Stand-in for ONE store's IAP SDK (com.gaa.sdk), which no registry serves: only the members the store calls.
// It sells the products of the stand-in markets' catalogue; a purchase is the user's cancel unless a
// test has marked the next one paid (MarketStandIn.payNextPurchase), and the owned purchases are
// those paid and not consumed.
package com.gaa.sdk.iap

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import standin.MarketStandIn

class IapResult(val responseCode: Int, val message: String = "") {
    val isSuccess get() = responseCode == PurchaseClient.ResponseCode.RESULT_OK
    override fun toString() = "IapResult($responseCode, $message)"
}

class ProductDetail(val productId: String, val type: String, val title: String, val price: String, val priceAmountMicros: String, val priceCurrencyCode: String)

class PurchaseData(
    val orderId: String, val productId: String, val quantity: Int, val purchaseToken: String,
    val developerPayload: String?, val purchaseState: Int, val originalJson: String, val signature: String
)

fun interface ConsumeListener { fun onConsumeResponse(result: IapResult, purchaseData: PurchaseData) }
fun interface ProductDetailsListener { fun onProductDetailsResponse(result: IapResult, productDetails: List<ProductDetail>) }
fun interface QueryPurchasesListener { fun onPurchasesResponse(result: IapResult, purchases: List<PurchaseData>) }
fun interface StoreInfoListener { fun onStoreInfoResponse(result: IapResult, storeCode: String) }
fun interface PurchasesUpdatedListener { fun onPurchasesUpdated(iapResult: IapResult, purchaseDataList: MutableList<PurchaseData>?) }

interface PurchaseClientStateListener {
    fun onSetupFinished(iapResult: IapResult)
    fun onServiceDisconnected()
}

class ConsumeParams private constructor(val purchaseData: PurchaseData) {
    class Builder {
        private var purchaseData: PurchaseData? = null
        fun setPurchaseData(purchaseData: PurchaseData) = apply { this.purchaseData = purchaseData }
        fun build() = ConsumeParams(purchaseData!!)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class ProductDetailsParams private constructor(val productIdList: List<String>, val productType: String) {
    class Builder {
        private var ids = listOf<String>()
        private var type = ""
        fun setProductIdList(ids: List<String>) = apply { this.ids = ids }
        fun setProductType(type: String) = apply { this.type = type }
        fun build() = ProductDetailsParams(ids, type)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class PurchaseFlowParams private constructor(val productId: String, val quantity: Int, val developerPayload: String?) {
    class Builder {
        private var productId = ""
        private var quantity = 1
        private var payload: String? = null
        fun setProductId(id: String) = apply { productId = id }
        fun setProductName(name: String) = this
        fun setProductType(type: String) = this
        fun setPromotionApplicable(applicable: Boolean) = this
        fun setDeveloperPayload(payload: String) = apply { this.payload = payload }
        fun setGameUserId(id: String) = this
        fun setQuantity(quantity: Int) = apply { this.quantity = quantity }
        fun build() = PurchaseFlowParams(productId, quantity, payload)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class PurchaseClient private constructor(private val listener: PurchasesUpdatedListener) {
    object ResponseCode {
        const val RESULT_OK = 0
        const val RESULT_USER_CANCELED = 1
        const val RESULT_ITEM_UNAVAILABLE = 4
        const val RESULT_ITEM_ALREADY_OWNED = 7
        const val RESULT_ITEM_NOT_OWNED = 8
    }

    object ConnectionState {
        const val DISCONNECTED = 0
        const val CONNECTING = 1
        const val CONNECTED = 2
        const val CLOSED = 3
    }

    class Builder(private val context: Context) {
        private var listener: PurchasesUpdatedListener? = null
        fun setListener(listener: PurchasesUpdatedListener) = apply { this.listener = listener }
        /**
         * The key is ignored in this stub, so no signature is ever checked, whereas the ONE store
         * SDK uses the public key to verify purchase signatures.
         */
        fun setBase64PublicKey(key: String) = this
        fun build() = PurchaseClient(listener!!)
    }

    companion object {
        @JvmStatic
        fun newBuilder(context: Context) = Builder(context)
    }

    private val main = Handler(Looper.getMainLooper())
    private val ok = IapResult(ResponseCode.RESULT_OK)
    private val market = "one"

    var connectionState = ConnectionState.DISCONNECTED
        private set
    val isReady get() = connectionState == ConnectionState.CONNECTED

    fun startConnection(listener: PurchaseClientStateListener) {
        // This stub reports itself connected at once and never binds to a store service, unlike
        // the ONE store SDK, whose setup goes through the ONE store service on the device.
        connectionState = ConnectionState.CONNECTED
        main.post { listener.onSetupFinished(ok) }
    }

    fun endConnection() {
        connectionState = ConnectionState.CLOSED
    }

    fun getStoreInfoAsync(listener: StoreInfoListener) = main.post { listener.onStoreInfoResponse(ok, "ONESTORE-KR") }

    fun queryProductDetailsAsync(params: ProductDetailsParams, listener: ProductDetailsListener) = main.post {
        val details = params.productIdList.mapNotNull { MarketStandIn.catalogue[it] }.map {
            ProductDetail(it.productId, params.productType, it.title, it.localizedPrice, it.priceAmountMicros.toString(), it.currency)
        }
        listener.onProductDetailsResponse(ok, details)
    }

    fun launchPurchaseFlow(activity: Activity, params: PurchaseFlowParams) = main.post {
        val order = MarketStandIn.purchase(market, params.productId, params.quantity, params.developerPayload)
        if (order == null) {
            listener.onPurchasesUpdated(IapResult(ResponseCode.RESULT_USER_CANCELED, "User canceled."), null)
        } else {
            listener.onPurchasesUpdated(ok, mutableListOf(order.toPurchaseData()))
        }
    }

    fun queryPurchasesAsync(productType: String, listener: QueryPurchasesListener) = main.post {
        listener.onPurchasesResponse(ok, MarketStandIn.owned(market).map { it.toPurchaseData() })
    }

    fun consumeAsync(params: ConsumeParams, listener: ConsumeListener) = main.post {
        if (MarketStandIn.consume(market, params.purchaseData.purchaseToken)) listener.onConsumeResponse(ok, params.purchaseData)
        else listener.onConsumeResponse(IapResult(ResponseCode.RESULT_ITEM_NOT_OWNED, "Item not owned."), params.purchaseData)
    }

    private fun MarketStandIn.Order.toPurchaseData() =
        PurchaseData(orderId, productId, quantity, purchaseToken, payload, 0, receipt, "")
}
