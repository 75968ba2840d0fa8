/*
 * Copies every NUIVendorProduct field by position into the public NUIStoreProduct, so
 * NUIStoreProduct's parameter order must stay in step.
 */
package com.callalin.platform.ui.store.vendor.extensions

import com.callalin.platform.ui.store.model.NUIStoreProduct
import com.callalin.platform.ui.store.vendor.common.NUIVendorProduct

internal fun NUIVendorProduct.toStoreProduct() = NUIStoreProduct(
    productId, productType, valid, localizedTitle, localizedDescription, localizedPrice, priceAmountMicros,
    priceCurrencyCode, subscriptionPeriod, subscriptionIntroductory
)
