/*
 * Wraps ToyLog so that the d, e and i levels always attach the current vendor name and internal
 * vendor info from NUIVendorHolder as a string-keyed feature map, together with any
 * StoreFeatureKey entries the caller supplies. The dd and v levels forward only the message.
 */
package com.callalin.platform.ui.store

import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.NXPLogCategory
import com.callalin.platform.ui.store.vendor.NUIVendorHolder

internal class NUIStoreLog {

    internal companion object {

        fun d(category: NXPLogCategory, message: String, args: Map<StoreFeatureKey, String>? = null) {
            ToyLog.d(category, message, extensionFeature(args))
        }

        fun dd(message: String) {
            ToyLog.dd(message)
        }

        fun e(category: NXPLogCategory, message: String, args: Map<StoreFeatureKey, String>? = null) {
            ToyLog.e(category, message, extensionFeature(args))
        }

        fun i(category: NXPLogCategory, message: String, args: Map<StoreFeatureKey, String>? = null) {
            ToyLog.i(category, message, extensionFeature(args))
        }

        fun v(message: String) {
            ToyLog.v(message)
        }

        /**
         * The vendor entries sit on the right of the plus, so they override caller values for the
         * same keys; for example, {StoreError: "x"} becomes {"storeError": "x", "storeVendorName":
         * name, "storeVendorInternalInfo": info}.
         */
        private fun extensionFeature(additionalFeature: Map<StoreFeatureKey, String>?): Map<String, String> {
            var storeFeatures = mapOf(
                Pair(StoreFeatureKey.StoreVendorName, NUIVendorHolder.name),
                Pair(StoreFeatureKey.StoreVendorInternalInfo, NUIVendorHolder.internalInfo)
            )
            // Null or empty args leave only the two vendor entries.
            if (additionalFeature?.isNotEmpty() == true) {
                storeFeatures = additionalFeature + storeFeatures
            }
            return storeFeatures.mapKeys { entry ->
                entry.key.rawValue
            }
        }
    }

    /**
     * The rawValue strings become the keys ToyLog receives, and toString returns the same string.
     */
    internal enum class StoreFeatureKey(val rawValue: String) {
        StoreError("storeError"),
        StoreTransaction("storeTransaction"),
        StoreVendorName("storeVendorName"),
        StoreVendorInternalInfo("storeVendorInternalInfo"),
        StoreVendorTransaction("storeVendorTransaction"),
        StoreVendorPurchase("storeVendorPurchase"),
        StoreVendorProduct("storeVendorProduct");

        override fun toString(): String {
            return rawValue
        }
    }
}
