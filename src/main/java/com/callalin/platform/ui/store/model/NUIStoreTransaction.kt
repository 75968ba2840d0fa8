/*
 * Holds the store's data model: the public product, price and transaction types the game sees, and
 * NUIStoreMutableTransaction, the working record that order states fill in as a purchase or
 * restore runs. Assigning params to the mutable record spreads them into its fields and product
 * list. A vendor purchase adds its product only when the list is still empty. get() freezes the
 * record into an immutable NUIStoreTransaction whose final status is only Finished,
 * PaymentCompleted or Failed.
 */
package com.callalin.platform.ui.store.model

import com.callalin.core_ktx.core.networking.rpcs.stamp.NXPStampStatus
import com.callalin.platform.ui.store.NUIStoreError
import com.callalin.platform.ui.store.vendor.common.NUIVendorProduct
import com.callalin.platform.ui.store.vendor.common.NUIVendorPurchase

/**
 * The vendor product and purchase types reach games under store names, without any wrapper.
 */
typealias NUIProduct = NUIVendorProduct
typealias NUIPurchase = NUIVendorPurchase

enum class NUIStoreSystemType { Universal, Gamania }

enum class NUIVendorType { GOOGLE, ONE, SAMSUNG, UNKNOWN }

/**
 * The order states a transaction passes, in the order of a purchase.
 */
enum class NUIStoreTransactionStatus {
    Initialized, RecoverInitialized, VendorChecked, ProductInfoChecked, QuantityChecked, Issued,
    /**
     * In get(), only PaymentCompleted and Finished map to a final status other than Failed; every
     * other state, including one still in progress, reports Failed.
     */
    VendorPurchased, Purchased, PaymentCompleted, Finished, Failed
}

/**
 * Where a transaction ended, as the game is told it.
 */
enum class NUIStoreTransactionFinalStatus(val rawValue: Int) { Failed(0), PaymentCompleted(1), Finished(2) }

/**
 * A product of a purchase: what the game asks for, completed by the stamp server's product info.
 */
data class NUIPurchaseProduct(
    var productId: String = "",
    var quantity: Int = 1,
    var name: String? = null,
    var price: String? = null,
    var discountFlag: String? = null,
    var meta: String? = null,
    var productType: NUIProductType = NUIProductType.Consumable,
    var availableQuantity: Int = 0,
    var multiQuantityEnabled: Boolean = false,
    var restricted: Boolean = false,
)

/**
 * priceAmountMicros is the price times one million, as Google Play reports it; e.g. 1.99 is
 * 1990000.
 */
data class NUIStorePrice(val localizedPrice: String, val priceAmountMicros: Long, val priceCurrencyCode: String)

data class NUIStorePeriod(val numberOfPeriods: Int, val unit: NUIPeriodUnit)

/**
 * cycles is how many billing periods the discounted price repeats, set from Google's billing cycle
 * count.
 */
data class NUIStoreDiscount(val period: NUIStorePeriod, val cycles: Int, val price: NUIStorePrice?)

/**
 * A product as the vendor sells it; an id the vendor does not know is not valid.
 */
data class NUIStoreProduct(
    val productId: String,
    val type: NUIProductType = NUIProductType.Unknown,
    val valid: Boolean = false,
    val localizedTitle: String = "",
    val localizedDescription: String = "",
    val localizedPrice: String = "",
    val priceAmountMicros: Long = 0,
    val priceCurrencyCode: String = "",
    val subscriptionPeriod: NUIStorePeriod? = null,
    val subscriptionIntroductory: Map<NUIPaymentMode, NUIStoreDiscount>? = null,
)

/**
 * A finished transaction as the game receives it.
 */
data class NUIStoreTransaction internal constructor(
    val status: NUIStoreTransactionFinalStatus,
    val products: List<NUIPurchaseProduct>,
    val error: NUIStoreError? = null,
    val type: NUIBillingTransactionType = NUIBillingTransactionType.Purchase,
    val stampId: String = "",
    val stampToken: String = "",
    val servicePayload: String = "",
)

/**
 * A transaction while its order states run: each state reads what the ones before it wrote.
 */
internal class NUIStoreMutableTransaction(status: NUIStoreTransactionStatus) {
    // Starts with the initial status, so the list records every status held, in order; e.g.
    // Initialized, VendorChecked, Failed.
    val statusHistories = mutableListOf(status.name)
    var status: NUIStoreTransactionStatus = status
        set(value) {
            // Every assignment appends, even one that repeats the current status, so the history
            // always has one entry more than the number of assignments.
            field = value
            statusHistories += value.name
        }
    var error: NUIStoreError? = null
    private val purchaseProducts = mutableListOf<NUIPurchaseProduct>()
    // Exposes the live list typed as read-only, not a copy; get() copies it with toList before
    // handing it out.
    val products: List<NUIPurchaseProduct> get() = purchaseProducts
    var type = NUIBillingTransactionType.Purchase
    var userId = ""
    var stampId = ""
    var stampToken = ""
    var encryptedUserId = ""
    var vendorCountryCode = ""
    var csMeta = ""
    var servicePayload = ""
    var stampPayload = ""
    var presentFlag: String? = null
    var presentMeta: String? = null
    var inflowPath: String? = null
    var cartId: String? = null
    var quantityDialogFlag = false
    var deliveryStatus = NXPStampStatus.Unknown
    var vendorProduct: NUIProduct? = null

    /**
     * A purchase found at the vendor brings its product when the transaction has none yet.
     */
    var vendorPurchase: NUIPurchase? = null
        set(value) {
            field = value
            // If purchaseParams already added products, the purchase leaves the products and type
            // as they are; assigning null only clears the field.
            if (value != null && purchaseProducts.isEmpty()) {
                // Quantity and product type come from the vendor; name, price and the other fields
                // keep their defaults.
                addPurchaseProduct(NUIPurchaseProduct(value.productId, value.quantity, productType = value.productType))
                // The type follows the product type, and needToCheckDelivery reads it from there.
                type = value.productType.transactionType
            }
        }
    // These three read through vendorPurchase on each access, so they turn empty or null once it
    // is cleared.
    val vendorToken: String get() = vendorPurchase?.purchaseToken.orEmpty()
    val purchaseData: String get() = vendorPurchase?.purchaseData.orEmpty()
    val originalId: String? get() = vendorPurchase?.originalId

    /**
     * Only purchases are delivered by the stamp server; subscriptions end when they are linked.
     */
    val needToCheckDelivery: Boolean get() = type == NUIBillingTransactionType.Purchase

    var purchaseParams: NUIPurchaseParams? = null
        set(value) {
            // Assigning null returns before the field is set, so the previous params stay; a
            // non-null value copies its fields across and appends its products to any already
            // there.
            field = value ?: return
            userId = value.userId
            value.products.forEach(::addPurchaseProduct)
            // The first product's type sets the type of the whole transaction; with no products it
            // falls back to Purchase.
            type = value.products.firstOrNull()?.productType?.transactionType ?: NUIBillingTransactionType.Purchase
            csMeta = value.csMeta
            servicePayload = value.servicePayload
            presentFlag = value.presentFlag
            presentMeta = value.presentMeta
            quantityDialogFlag = value.quantityDialogFlag
            inflowPath = value.inflowPath
            cartId = value.cartId
        }

    var restoreParams: NUIRestoreParams? = null
        set(value) {
            // The same null rule as purchaseParams applies; restore params add no products, so a
            // later vendorPurchase assignment is what fills the list.
            field = value ?: return
            userId = value.userId
            csMeta = value.csMeta
            servicePayload = value.servicePayload
        }

    // Nothing checks for duplicates: adding the same product twice lists it twice.
    fun addPurchaseProduct(product: NUIPurchaseProduct) {
        purchaseProducts += product
    }

    // Example: a record left at VendorPurchased with no error set yields a Failed transaction
    // whose error is null.
    fun get() = NUIStoreTransaction(
        status = when (status) {
            NUIStoreTransactionStatus.Finished -> NUIStoreTransactionFinalStatus.Finished
            NUIStoreTransactionStatus.PaymentCompleted -> NUIStoreTransactionFinalStatus.PaymentCompleted
            else -> NUIStoreTransactionFinalStatus.Failed
        },
        products = products.toList(),
        error = error,
        type = type,
        stampId = stampId,
        stampToken = stampToken,
        servicePayload = servicePayload,
    )

    // Lists a subset of fields; stampToken, the payloads and csMeta are left out.
    override fun toString() = "NUIStoreMutableTransaction(status=$status, products=$products, type=$type, stampId=$stampId, " +
        "userId=$userId, vendorPurchase=$vendorPurchase, deliveryStatus=$deliveryStatus, error=$error)"
}
