package com.callalin.platform.ui.store.vendor.one

import com.gaa.sdk.iap.ProductDetail
import com.gaa.sdk.iap.PurchaseData
import com.callalin.platform.ui.store.model.NUIProductType
import com.callalin.platform.ui.store.vendor.common.NUIVendorProduct
import com.callalin.platform.ui.store.vendor.common.NUIVendorPurchase

/**
 * A ONE store in-app product; ONE store's in-app products are consumed once delivered.
 */
internal class NUIOneStoreProduct(detail: ProductDetail) : NUIVendorProduct {
    override val productId = detail.productId
    override val productType = NUIProductType.Consumable
    override val localizedTitle = detail.title
    override val localizedPrice = detail.price
    override val priceAmountMicros = detail.priceAmountMicros.toLongOrNull() ?: 0
    override val priceCurrencyCode = detail.priceCurrencyCode
}

/**
 * A ONE store purchase: its receipt is what the stamp server verifies, and its developer payload
 * the stamp id it was bought under.
 */
internal class NUIOneStorePurchase(private val data: PurchaseData, val storeCode: String) : NUIVendorPurchase {
    override val productId: String get() = data.productId
    override val quantity: Int get() = data.quantity
    override val productType get() = NUIProductType.Consumable
    override val purchaseToken: String get() = data.purchaseToken
    override val purchaseData: String get() = data.originalJson
    override val restoreToken: String get() = data.developerPayload.orEmpty()

    override fun toString() = "NUIOneStorePurchase(${data.originalJson}, storeCode=$storeCode)"
}
