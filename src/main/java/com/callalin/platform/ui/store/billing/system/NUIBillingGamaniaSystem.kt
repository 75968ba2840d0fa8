/*
 * Checks product ids against a server-side market product list before handing product lookups and
 * purchases to the wrapped billing system. requestMarketProducts builds a stamp API request from
 * NUIStore state, the encoded ids, the device country and the vendor country code, and returns the
 * ids the server lists. getProducts queries the wrapped system only for listed ids and adds bare
 * products for the rest. purchase refuses any unlisted id, and restore goes straight to the
 * wrapped system.
 */
package com.callalin.platform.ui.store.billing.system

import android.app.Activity
import com.callalin.core_ktx.core.extensions.base64EncodeStr
import com.callalin.core_ktx.core.log.model.Store
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.core.networking.rpcs.stamp.NXPStampApi
import com.callalin.core_ktx.core.networking.rpcs.stamp.NXPStampApiService
import com.callalin.platform.ui.store.NUIStore
import com.callalin.platform.ui.store.NUIStoreError
import com.callalin.platform.ui.store.NUIStoreErrors
import com.callalin.platform.ui.store.NUIStoreLog
import com.callalin.platform.ui.store.NUIStoreViewDelegate
import com.callalin.platform.ui.store.model.NUIPurchaseParams
import com.callalin.platform.ui.store.model.NUIRestoreParams
import com.callalin.platform.ui.store.model.NUIStoreProduct
import com.callalin.platform.ui.store.model.NUIStoreTransaction
import com.callalin.platform.ui.store.model.NUIStoreTransactionFinalStatus
import com.callalin.platform.ui.store.vendor.NUIVendorHolder
import java.util.Locale
import org.json.JSONArray

/**
 * Galaxy 시스템 구현체
 */
internal class NUIBillingGamaniaSystem(private val system: NUIBillingUniversalSystem) : NUIBillingSystem {

    /**
     * Makes one market-products call and returns the response's pids; a failed call is logged and
     * returned as a stampError failure.
     */
    private suspend fun requestMarketProducts(productIds: List<String>): Result<List<String>> {
        val ticket = NUIStore.ticket
        val marketType = NUIStore.marketType
        val clientId = NUIStore.clientId
        // Ids travel as a JSON array that is then Base64-encoded, so listOf("a", "b") is sent as
        // the encoding of ["a","b"].
        val encodedProductIds = JSONArray(productIds).base64EncodeStr()
        // The country comes from the device's default locale, while the channel comes from the
        // vendor's countryCode, so the two values can differ.
        val countryCode = Locale.getDefault().country
        val channelCode = NUIVendorHolder.get.vendor.countryCode

        val requestObject = NXPStampApi.SdkApi.MarketProducts(
            ticket = ticket,
            marketType = marketType,
            clientId = clientId,
            pid = encodedProductIds,
            country = countryCode,
            channel = channelCode
        )

        val sdkRequestObject = NXPStampApi.Sdk(requestObject)

        NXPStampApiService().apply {
            val result = marketProducts(sdkRequestObject)
            // The return inside apply exits requestMarketProducts itself, and the exception is
            // cast to NXPError.
            result.exceptionOrNull()?.let {
                val error = it as NXPError
                NUIStoreLog.e(
                    Store.BILLING,
                    "[market products - fail]",
                    mapOf(NUIStoreLog.StoreFeatureKey.StoreError to error.toJsonString().toString())
                )

                return Result.failure(NUIStoreErrors.stampError(error))
            }

            // This line runs only when no exception was found, so getOrThrow does not throw here.
            val responseObject = result.getOrThrow()

            NUIStoreLog.dd("[market products - success] responseObject:$responseObject")

            return Result.success(responseObject.pids)
        }
    }

    /**
     * Ids the market list omits are still returned, as products carrying only their id.
     */
    override suspend fun getProducts(productIds: List<String>): Result<List<NUIStoreProduct>> {
        requestMarketProducts(productIds).apply {
            exceptionOrNull()?.let {
                // The cast depends on requestMarketProducts failing only with the value built by
                // stampError.
                return Result.failure(it as NUIStoreError)
            }

            val marketProducts = getOrThrow()

            // With an empty market list, the wrapped system is not called: requesting ["a","b"]
            // yields two id-only products.
            if (marketProducts.isEmpty()) {
                return Result.success(productIds.map { NUIStoreProduct(productId = it) })
            }

            // Requesting [a, b, c] when the market list is [a, c] gives unavailable [b], and only
            // [a, c] goes to the wrapped system.
            val unavailableProducts = productIds.minus(marketProducts.toSet()).map { NUIStoreProduct(productId = it) }

            system.getProducts(marketProducts).apply {
                exceptionOrNull()?.let {
                    return Result.failure(it)
                }

                // The wrapped system's products come first and the unavailable ones come last, so
                // the order can differ from productIds.
                return Result.success(getOrThrow() + unavailableProducts)
            }
        }
    }

    override suspend fun purchase(
        activity: Activity,
        params: NUIPurchaseParams,
        delegate: NUIStoreViewDelegate
    ): NUIStoreTransaction {
        // Only the first product is checked against the market list, and a missing first product
        // fails at once.
        val productId = params.products.firstOrNull()?.productId ?: return NUIStoreTransaction(
            status = NUIStoreTransactionFinalStatus.Failed,
            products = params.products,
            error = NUIStoreErrors.billingParameterInvalidError("ProductId is empty.")
        )

        requestMarketProducts(listOf(productId)).apply {
            exceptionOrNull()?.let {
                return NUIStoreTransaction(
                    status = NUIStoreTransactionFinalStatus.Failed,
                    products = params.products,
                    error = it as NUIStoreError
                )
            }

            val marketProducts = getOrThrow()

            // Only an id that the server lists may go on to the wrapped purchase flow.
            if (marketProducts.contains(productId).not()) {
                return NUIStoreTransaction(
                    status = NUIStoreTransactionFinalStatus.Failed,
                    products = params.products,
                    error = NUIStoreErrors.vendorUnregisteredProductError("Product is unregistered in galaxy system.")
                )
            }

            // The activity, params and delegate are passed on unchanged.
            return system.purchase(activity, params, delegate)
        }
    }

    /**
     * Restore skips the market list check.
     */
    override suspend fun restore(params: NUIRestoreParams): List<NUIStoreTransaction> {
        return system.restore(params)
    }
}
