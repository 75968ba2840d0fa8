/*
 * Builds restore transactions from two sources: the store vendor's own purchase history and the
 * stamp server's list of completed stamps held for a user. createTransactions sorts each vendor
 * purchase by its restore token: a token in stamp-id form becomes an already vendor-purchased
 * transaction, and any other purchase goes through recovery with the shared restore params.
 * delivery asks the stamp server for the stamps held for params.userId and turns the valid ones
 * into payment-completed purchase transactions. Depending on the delivery version, it either
 * returns them or hands them to a deliverer. deliveryCompletion then keeps only results that
 * belong to the same user.
 */
package com.callalin.platform.ui.store.billing.restore

import com.callalin.core_ktx.core.log.model.Store
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.core.networking.rpcs.stamp.NXPStampApi
import com.callalin.core_ktx.core.networking.rpcs.stamp.NXPStampApiService
import com.callalin.platform.ui.store.NUIStore
import com.callalin.platform.ui.store.NUIStoreLog
import com.callalin.platform.ui.store.NUIStoreLog.StoreFeatureKey
import com.callalin.platform.ui.store.model.NUIBillingTransactionType
import com.callalin.platform.ui.store.model.NUIPurchaseProduct
import com.callalin.platform.ui.store.model.NUIRestoreParams
import com.callalin.platform.ui.store.model.NUIStoreMutableTransaction
import com.callalin.platform.ui.store.model.NUIStoreTransactionStatus
import com.callalin.platform.ui.store.vendor.NUIVendorHolder
import com.callalin.platform.ui.store.vendor.common.NUIPromotionVendor
import java.util.LinkedList
import kotlin.math.max

internal class NUIPurchaseRestoreHelper(private val params: NUIRestoreParams) {

        companion object {
            /**
             * Matches a token made of 't', exactly 13 digits, a colon, exactly 32 ASCII letters or
             * digits, a colon and the current market type; it is anchored at both ends, so any
             * extra characters fail the match.
             */
            val regex = "^t[0-9]{13}:[0-9a-zA-Z]{32}:${NUIStore.marketType}$".toRegex()
        }

        /**
         * 스토어의 결제 항목 목록을 불러오는 함수
         * Vendor 에서 결제한 항목의 구매이력 쿼리
         */
    internal suspend fun createTransactions(): List<NUIStoreMutableTransaction>{
        val vendor = NUIVendorHolder.get.vendor
        // Both result branches leave the function through non-local returns from the inline
        // lambdas, so a failed vendor query yields an empty list instead of passing the error on.
        vendor.queryPurchases().onSuccess { vendorPurchases ->
            if(vendorPurchases.isNotEmpty()){
                NUIStoreLog.i(
                    Store.RESTORE,
                    "callback queryPurchases.",
                    mapOf(StoreFeatureKey.StoreVendorPurchase to vendorPurchases.toString())
                )
            }
            return vendorPurchases.map { vendorPurchase ->
                val stampId = vendorPurchase.restoreToken
                // This is non-null only when the vendor supports promotions and reports this
                // purchase as one; a vendor without promotion support always gives null here.
                val next = (vendor as? NUIPromotionVendor)?.getPromotionType(vendorPurchase)
                // A token counts as a stamp id only if the purchase is not a promotion and the
                // token is non-empty and matches the regex in full; for example, a promotion
                // purchase with a well-formed token still goes to the recovery branch.
                val transaction = if(next == null && stampId.isNotEmpty() && regex.matches(stampId)) {

                    // restore token has the stamp id format
                    NUIStoreMutableTransaction(NUIStoreTransactionStatus.VendorPurchased).apply {
                        this.stampId = stampId
                        this.vendorPurchase = vendorPurchase
                        vendorCountryCode = NUIVendorHolder.get.vendor.countryCode
                        NUIStoreLog.i(
                            Store.RESTORE,
                            "in createTransaction, Vendor Restore(stampId).",
                            mapOf( StoreFeatureKey.StoreTransaction to this.toString())
                        )
                    }

                } else {
                    // promotion purchase or unrecognized restore token
                    NUIStoreMutableTransaction(NUIStoreTransactionStatus.RecoverInitialized).apply {
                        // Only recovery transactions receive the restore params; the stamp branch
                        // sets a stamp id instead.
                        restoreParams = params
                        this.vendorPurchase = vendorPurchase
                        vendorCountryCode = NUIVendorHolder.get.vendor.countryCode
                        NUIStoreLog.i(
                            Store.RESTORE,
                            "in createTransaction, Vendor Restore(unknown).",
                            mapOf( StoreFeatureKey.StoreTransaction to this.toString() )
                        )
                    }
                }
                transaction
            }
        }.onFailure {
            return emptyList()
        }
        return emptyList()
    }

    /**
     * 스탬프 서버에서 Stamp Server 에서 보유중인 토큰을 불러오는 함수
     * 완료된 트랜젝션 목록을 불러와 지급되지 않은 항목을 불러옵니다
     */
    internal suspend fun delivery(): List<NUIStoreMutableTransaction>{

        // The request combines the global store ticket and market type with the requesting user
        // id, so stamps are fetched for one user at a time.
        val api = NXPStampApi.Sdk(
            NXPStampApi.SdkApi.Restore(
                NUIStore.ticket,
                params.userId,
                "toy",
                NUIStore.marketType
            )
        )
        return NXPStampApiService().restore(api).fold(
            onSuccess = { response ->
                NUIStoreLog.dd("[restore - success] responseObject:$response")
                response.restoreStamps.mapNotNull { restoreStampsItem ->
                    when {
                        // An item missing products, stamp id or stamp token is logged as a server
                        // error and dropped by mapNotNull, so one bad item does not fail the whole
                        // restore.
                        restoreStampsItem.products.isEmpty() || restoreStampsItem.stampId.isEmpty() || restoreStampsItem.stampToken.isEmpty() -> {
                            NUIStoreLog.e(
                                Store.RESTORE,
                                "[restore - fail] stamp server internal error. item:$restoreStampsItem"
                            )
                            null
                        }
                        else -> {
                            NUIStoreMutableTransaction(NUIStoreTransactionStatus.PaymentCompleted).apply {
                                type = NUIBillingTransactionType.Purchase
                                stampId = restoreStampsItem.stampId
                                stampToken = restoreStampsItem.stampToken
                                userId = params.userId
                                servicePayload = restoreStampsItem.servicePayload
                                // Quantities below one are raised to one, so a product reported
                                // with quantity 0 becomes a purchase of 1, while a quantity of 3
                                // stays 3.
                                restoreStampsItem.products.forEach { restoreStampProduct ->
                                    addPurchaseProduct(
                                        NUIPurchaseProduct(
                                            restoreStampProduct.productId,
                                            max(restoreStampProduct.quantity, 1)
                                        )
                                    )
                                }
                            }
                        }
                    }
                }.run {
                    // With delivery version 1 the built list is returned as it is; any other
                    // version passes a LinkedList copy of it to NUIBillingDeliverer and returns
                    // what start produces.
                    when (NUIStore.deliveryVersion) {
                        1 -> this
                        else -> {
                            NUIBillingDeliverer(LinkedList(this)).start()
                        }
                    }
                }
            },
            onFailure = { throwable ->
                val error = throwable as NXPError
                NUIStoreLog.e(
                    Store.RESTORE,
                    "[restore - fail]",
                    mapOf( StoreFeatureKey.StoreError to error.toJsonString().toString() )
                )
                emptyList()
            }
        )
    }

    /**
     * 요청한 UserID 와 일치하는 트랜잭션만 반환합니다.
     */
    internal fun deliveryCompletion(transactions: List<NUIStoreMutableTransaction>): List<NUIStoreMutableTransaction> {
        // Transactions whose userId differs from the requested one are dropped, and the rest keep
        // their original order.
        return transactions.filter { it.userId == params.userId }
    }
}
