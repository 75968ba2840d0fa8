/*
 * Works with Ooap entitlements through the stamp server. deliver claims one entitlement by its
 * decoded stamp token and can then wait on a delivery tracker for confirmation. getEntitlements
 * restores the entitlements the server reports and turns them into NUIOoapEntitlement values. Both
 * methods stop early unless NUIStore.deliveryVersion is at least 2, and both send NUIStore.ticket
 * with their requests. Server failures are logged under a Store category and returned as stamp
 * errors instead of being thrown.
 */
package com.callalin.platform.ui.store.billing

import com.callalin.core_ktx.core.extensions.base64DecodeStr
import com.callalin.core_ktx.core.log.model.Store
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.core.networking.rpcs.stamp.NXPStampApi
import com.callalin.core_ktx.core.networking.rpcs.stamp.NXPStampApiService
import com.callalin.platform.ui.store.NUIStore
import com.callalin.platform.ui.store.NUIStoreErrors
import com.callalin.platform.ui.store.NUIStoreLog
import com.callalin.platform.ui.store.billing.delivery.NUIBillingDeliveryTracker
import com.callalin.platform.ui.store.model.NUIDeliverOoapEntitlementParams
import com.callalin.platform.ui.store.model.NUIGetOoapEntitlementsParams
import com.callalin.platform.ui.store.model.NUIOoapDeliveryStep
import com.callalin.platform.ui.store.model.NUIOoapEntitlement
import com.callalin.platform.ui.store.model.NUIPurchaseProduct
import kotlin.math.max

class NUIOoapHandler() {

    /**
     * Returns Requested when the claim is accepted and status checking is off. Returns Confirmed
     * when the tracker reports no error. Otherwise it returns a failure.
     */
    suspend fun deliver(params: NUIDeliverOoapEntitlementParams): Result<NUIOoapDeliveryStep> {
        NUIStoreLog.dd("deliverOoapEntitlement params:$params")

        // Versions below 2 fail here, before any decoding or network work.
        if (NUIStore.deliveryVersion < 2) {
            return Result.failure(
                NUIStoreErrors.storeNotSupportError(
                    "Delivery 1.0 does not support."
                )
            )
        }

        // 파라메터 유효성 검사
        val stampToken = params.stampToken
        // A token that is not valid base64 becomes the empty string, which the pattern below
        // rejects. Bad encoding and bad content therefore end in the same parameter error.
        val decodedStampToken = try {
            stampToken.base64DecodeStr()
        } catch (e: IllegalArgumentException){
            ""
        }
        // The decoded value must have three colon-separated fields: "t" plus one or more digits,
        // then letters or digits, then letters only. For example, t12:ab3:x passes, while t:ab3:x
        // fails because it has no digits and t12:ab3:x9 fails because the last field has a digit.
        if (!decodedStampToken.matches(Regex("^t\\d+:[0-9a-zA-Z]+:[a-zA-Z]+\$"))) {
            return Result.failure(
                NUIStoreErrors.billingParameterInvalidError(
                    "invalid stampToken."
                )
            )
        }

        // 요청
        val api = NXPStampApi.Sdk(
            sdkApi = NXPStampApi.SdkApi.ClaimOoap(
                ticket = NUIStore.ticket,
                stampId = decodedStampToken,
                servicePayload = params.servicePayload,
                csMeta = params.csMeta,
                productMeta = params.productMeta
            )
        )

        // The decoded value, not the raw token, is sent as stampId. A failed claim returns from
        // deliver through the inline onFailure, so the code below runs only after a successful
        // claim.
        NXPStampApiService().claimOoap(api).onSuccess {
            NUIStoreLog.dd("[ooap/claim - success] stampId:$decodedStampToken")
        }.onFailure { error ->
            val e = error as NXPError
            NUIStoreLog.e(
                Store.STAMP, "[ooap/claim - fail]",
                mapOf(NUIStoreLog.StoreFeatureKey.StoreError to e.toJsonString().toString())
            )
            return Result.failure(NUIStoreErrors.stampError(e))
        }

        // When status checking is off, the caller learns only that the claim was accepted.
        if (!params.checkDeliveryStatus) {
            return Result.success(NUIOoapDeliveryStep.Requested)
        }

        // 지급 상태 확인
        val deliveryTracker = NUIBillingDeliveryTracker(stampId = decodedStampToken)
        // The tracker is keyed on the same decoded stampId as the claim. start() returns a pair
        // whose second element, when not null, is the error to report.
        val resultTracker = deliveryTracker.start()
        val result = resultTracker.let {
            // Only the second element decides the outcome. Any non-null error becomes the failure.
            if (it.second != null){
                Result.failure(it.second!!)
            } else {
                Result.success(NUIOoapDeliveryStep.Confirmed)
            }
        }
        return result
    }

    /**
     * With filterMarket set, only the current market's entitlements are requested. Items that lack
     * a stamp id or stamp token are dropped instead of failing the call.
     */
    suspend fun getEntitlements(params: NUIGetOoapEntitlementsParams): Result<List<NUIOoapEntitlement>> {
        NUIStoreLog.dd("getOoapEntitlements params:$params")

        if (NUIStore.deliveryVersion < 2) {
            return Result.failure(
                NUIStoreErrors.storeNotSupportError(
                    "Delivery 1.0 does not support."
                )
            )
        }

        // marketCode is NUIStore.marketType when filterMarket is true and null otherwise.
        val api = NXPStampApi.Sdk(
            sdkApi = NXPStampApi.SdkApi.RestoreOoap(
                ticket = NUIStore.ticket,
                nxToken = params.npToken,
                marketCode = if (params.filterMarket) NUIStore.marketType else null
            )
        )

        // The return inside getOrElse leaves getEntitlements on failure. The following let
        // receives the unwrapped response only on success.
        NXPStampApiService().restoreOoap(api).getOrElse { error ->
            val e = error as NXPError
            NUIStoreLog.e(
                Store.RESTORE, "[restore/ooap - fail]",
                mapOf(NUIStoreLog.StoreFeatureKey.StoreError to e.toJsonString().toString())
            )
            return Result.failure(NUIStoreErrors.stampError(e))
        }.let { responseObject ->
            NUIStoreLog.dd("[restore/ooap - success] responseObject:$responseObject")

            return Result.success(
                responseObject.restoreOoaps.mapNotNull { restoreItem ->
                    restoreItem.let { item ->
                        if (item.stampId.isEmpty() || item.stampToken.isEmpty()) {
                            NUIStoreLog.e(Store.RESTORE, "[restore/ooap - fail] stamp server internal error. item:$item")
                            // Exits only the let block, producing null for this item.
                            return@let null
                        }
                        // Products map one to one, with quantity raised to at least 1. A quantity
                        // of 0 or -2 becomes 1, and 5 stays 5.
                        NUIOoapEntitlement(
                            stampId = item.stampId,
                            stampToken = item.stampToken,
                            products = item.products.map { product ->
                                NUIPurchaseProduct(
                                    productId = product.productId,
                                    quantity = max(a = product.quantity, b = 1),
                                    name = product.productName,
                                    price = product.price
                                )
                            }
                        )
                    }
                }
            )
        }
    }
}
