/*
 * Picks and caches the store vendor for the configured market type. get compares the cached holder
 * with NUIStore.marketType on every access. It builds and caches a new holder when none exists or
 * the market differs. name and internalInfo read only the cache, so they stay empty until get has
 * run once.
 */
package com.callalin.platform.ui.store.vendor

import com.callalin.platform.ui.store.NUIStore
import com.callalin.platform.ui.store.model.NUIMarketType
import com.callalin.platform.ui.store.model.NUIVendorType
import com.callalin.platform.ui.store.vendor.common.NUIVendor
import com.callalin.platform.ui.store.vendor.google.NUIGoogleStoreVendorManager
import com.callalin.platform.ui.store.vendor.one.NUIOneStoreVendorManager
import com.callalin.platform.ui.store.vendor.samsung.NUISamsungStoreVendorManager

/**
 * Holds the vendor of the market the app is published on; another market configured later gets
 * its own vendor.
 */
internal object NUIVendorHolder {
    class Holder(val vendor: NUIVendor, val type: NUIVendorType)

    private var holder: Holder? = null

    val get: Holder
        get() = holder?.takeIf { it.vendor.marketType == NUIStore.marketType } ?: when (NUIStore.marketType) {
            NUIMarketType.One.rawValue -> Holder(NUIOneStoreVendorManager(), NUIVendorType.ONE)
            NUIMarketType.Samsung.rawValue -> Holder(NUISamsungStoreVendorManager(), NUIVendorType.SAMSUNG)
            else -> Holder(NUIGoogleStoreVendorManager(), NUIVendorType.GOOGLE)
        }.also { holder = it }

    val name: String get() = holder?.vendor?.name.orEmpty()
    val internalInfo: String get() = holder?.vendor?.internalInfo.orEmpty()
}
