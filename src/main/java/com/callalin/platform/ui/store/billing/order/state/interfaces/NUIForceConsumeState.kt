package com.callalin.platform.ui.store.billing.order.state.interfaces

import com.callalin.platform.ui.store.NUIStoreLog
import com.callalin.platform.ui.store.vendor.NUIVendorHolder

/**
 * A state that consumes at the vendor a purchase whose receipt the stamp server will never take,
 * so that the user can buy the product again.
 */
internal interface NUIForceConsumeState {
    suspend fun handleForceConsume(vendorToken: String) {
        NUIVendorHolder.get.vendor.consumePurchase(vendorToken).onFailure { NUIStoreLog.dd("force consume failed. error:$it") }
    }
}
