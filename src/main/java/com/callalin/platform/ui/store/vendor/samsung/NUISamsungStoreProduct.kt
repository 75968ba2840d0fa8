/*
 * Adapts Galaxy Store value objects to the common product and purchase interfaces. Every product
 * and purchase here is consumable, and every purchase has quantity 1. A payment and an owned item
 * fill the purchase fields from the same value-object properties.
 */
package com.callalin.platform.ui.store.vendor.samsung

import com.callalin.platform.ui.store.model.NUIProductType
import com.callalin.platform.ui.store.vendor.common.NUIVendorProduct
import com.callalin.platform.ui.store.vendor.common.NUIVendorPurchase
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo
import com.samsung.android.sdk.iap.lib.vo.ProductVo
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo

/**
 * A Galaxy Store consumable item.
 */
internal class NUISamsungStoreProduct(vo: ProductVo) : NUIVendorProduct {
    override val productId = vo.itemId
    override val productType = NUIProductType.Consumable
    override val localizedTitle = vo.itemName
    override val localizedPrice = vo.itemPriceString
    /**
     * The decimal price is scaled to micros and truncated toward zero by toLong, e.g. 1.2345678
     * gives 1234567.
     */
    override val priceAmountMicros = (vo.itemPrice * 1_000_000).toLong()
    override val priceCurrencyCode = vo.currencyCode
}

/**
 * A Galaxy Store payment: its purchase id is what is consumed, and its profile id the stamp id it
 * was bought under.
 */
internal class NUISamsungStorePurchase(vo: PurchaseVo) : NUIVendorPurchase {
    override val productId = vo.itemId
    override val quantity = 1
    override val productType = NUIProductType.Consumable
    override val purchaseToken = vo.purchaseId
    override val purchaseData = vo.jsonString
    /**
     * A missing profile id gives an empty restore token rather than null.
     */
    override val restoreToken = vo.obfuscatedProfileId.orEmpty()
}

/**
 * Built from an owned-item record instead of a payment, and its fields are taken exactly as
 * NUISamsungStorePurchase takes them.
 */
internal class NUISamsungStoreOwnedPurchase(vo: OwnedProductVo) : NUIVendorPurchase {
    override val productId = vo.itemId
    override val quantity = 1
    override val productType = NUIProductType.Consumable
    override val purchaseToken = vo.purchaseId
    override val purchaseData = vo.jsonString
    override val restoreToken = vo.obfuscatedProfileId.orEmpty()
}
