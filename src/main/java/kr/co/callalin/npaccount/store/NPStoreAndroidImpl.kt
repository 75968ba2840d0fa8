/*
 * Connects the SDK's billing calls to the platform store returned by NUIStore.getStore(), and
 * converts results in both directions. The overloads that take NXP or NP info objects build NUI
 * params and forward them to the params-taking overloads. Those overloads launch a coroutine on
 * the main dispatcher, await the store call and map products, items, transactions or entitlements
 * through the createBy overloads. They then copy any NUIStoreError into the result's error fields
 * and pass the result to an untyped callback. Shared state lives in NUIStore: the store instance,
 * deliveryVersion, which empties transaction lists when it is 2, and activityForDebug.
 */
package kr.co.callalin.npaccount.store

import android.app.Activity
import android.content.Context

import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core.requestpostman.constants.NXToyRequestTag
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core_ktx.core.utils.NXPStringUtil as NXStringUtil
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.Store
import com.callalin.platform.ui.store.NUIStore
import com.callalin.platform.ui.store.NUIStoreError
import com.callalin.platform.ui.store.NUIStoreServerlessInterface
import com.callalin.platform.ui.store.model.NUIBillingTransactionType
import com.callalin.platform.ui.store.model.NUIDeliverOoapEntitlementParams
import com.callalin.platform.ui.store.model.NUIGetOoapEntitlementsParams
import com.callalin.platform.ui.store.model.NUIOoapEntitlement
import com.callalin.platform.ui.store.model.NUIPaymentMode
import com.callalin.platform.ui.store.model.NUIProductType
import com.callalin.platform.ui.store.model.NUIProductsParams
import com.callalin.platform.ui.store.model.NUIPurchaseParams
import com.callalin.platform.ui.store.model.NUIRestoreParams
import com.callalin.platform.ui.store.model.NUIStoreItem
import com.callalin.platform.ui.store.model.NUIStoreProduct
import com.callalin.platform.ui.store.model.NUIStoreTransaction

import kr.co.callalin.npaccount.auth.result.NPDeliverOoapEntitlementResult
import kr.co.callalin.npaccount.auth.result.NPGetOoapEntitlementsResult
import kr.co.callalin.npaccount.auth.result.NXToyBillingCheckPurchasableItemResult
import kr.co.callalin.npaccount.auth.result.NXToyBillingResult
import kr.co.callalin.npaccount.auth.result.NXToyRequestProductsResult
import kr.co.callalin.npaccount.auth.result.model.NPOoapEntitlement
import kr.co.callalin.npaccount.auth.result.model.NXToyBillingDiscount
import kr.co.callalin.npaccount.auth.result.model.NXToyBillingPeriod
import kr.co.callalin.npaccount.auth.result.model.NXToyBillingPrice
import kr.co.callalin.npaccount.auth.result.model.NXToyBillingProduct
import kr.co.callalin.npaccount.auth.result.model.NXToyBillingStoreItem
import kr.co.callalin.npaccount.auth.result.model.NXToyBillingSubscriptionIntroductory
import kr.co.callalin.npaccount.auth.result.model.NXToyBillingTransaction
import kr.co.callalin.npaccount.billing.NPDeliverOoapEntitlementInfo
import kr.co.callalin.npaccount.billing.NPGetOoapEntitlementsInfo
import kr.co.callalin.npaccount.billing.NXPBillingOutOfAppPurchasesObserver
import kr.co.callalin.npaccount.billing.NXPPaymentInfo
import kr.co.callalin.npaccount.billing.NXPPaymentInfoV2
import kr.co.callalin.npaccount.billing.NXPPaymentProduct
import kr.co.callalin.npaccount.billing.NXPRestoreInfo

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * A stateless singleton. Each asynchronous method creates a fresh CoroutineScope on
 * Dispatchers.Main, so callbacks run on the main thread, and nothing here keeps or cancels those
 * scopes.
 */
internal object NPStoreAndroidImpl : NPStoreForAndroid, NPStoreForTestSupport {
    // region Payment
    override fun requestPayment(activity: Activity, paymentInfo: NXPPaymentInfo, callback: (Any?) -> Unit) {
        // Version 1 and version 2 payment info both become NUIPurchaseParams and share one
        // requestPayment overload, so their result shape and error handling are identical.
        val params = paymentInfo.createPaymentParams()
        requestPayment(activity, params, callback)
    }

    override fun requestPaymentV2(activity: Activity,
                                  paymentInfo: NXPPaymentInfoV2,
                                  callback: (Any?) -> Unit) {
        val params = paymentInfo.createPaymentParams()
        requestPayment(activity, params, callback)
    }
    // endregion

    // region Product
    override fun requestProduct(context: Context, productIds: List<String>, callback: (Any?) -> Unit) {
        // The store call runs inside the launched coroutine, so the callback fires later on the
        // main thread rather than before this method returns.
        CoroutineScope(Dispatchers.Main).launch {
            val params = NUIProductsParams.Builder(productIds).build()

            val result = NUIStore.getStore().getProducts(context, params)
            // The failure is expected to be a NUIStoreError. Its code, description and failure
            // reason, plus the BillingRequestProduct tag, make up the error result. The two
            // branches exclude each other, so the callback fires only once.
            if (result.isFailure) {
                (result.exceptionOrNull() as NUIStoreError).run {
                    callback(NXToyRequestProductsResult(code, errorDescription, failureReason, NXToyRequestTag.BillingRequestProduct.value))
                }
            } else if (result.isSuccess) {
                val products: List<NUIStoreProduct> = result.getOrThrow()
                val billingResult = NXToyRequestProductsResult()
                billingResult.requestTag = NXToyRequestTag.BillingRequestProduct.value
                // Each store product is converted one by one through createBy(NUIStoreProduct),
                // and the list keeps the store's order.
                billingResult.result.products = products.map(::createBy)
                ToyLog.d(Store.SDK, "billingRequestProducts result:$billingResult")
                callback(billingResult)
            }
        }
    }

    /**
     * Converts a store product into the SDK model. AutoRenewable becomes "subscription" and
     * Consumable becomes "inapp". Any other type becomes "unknown".
     */
    private fun createBy(product: NUIStoreProduct): NXToyBillingProduct {
        return NXToyBillingProduct().apply {
            type = when (product.type) {
                NUIProductType.AutoRenewable -> "subscription"
                NUIProductType.Consumable -> "inapp"
                else -> "unknown"
            }
            // The boolean is stored as an integer, so a valid product gives 1 and an invalid one
            // gives 0.
            valid = if (product.valid) 1 else 0
            productId = product.productId
            localizedTitle = product.localizedTitle
            localizedDescription = product.localizedDescription
            localizedPrice = product.localizedPrice
            priceAmountMicros = product.priceAmountMicros
            priceCurrencyCode = product.priceCurrencyCode
            // A product with no subscription period leaves the field null. Otherwise the period
            // count is copied, and the unit enum is stored by its name as a string.
            subscriptionPeriod = product.subscriptionPeriod?.let {
                NXToyBillingPeriod(it.numberOfPeriods, it.unit.name)
            }
            // The introductory offers come as a map keyed by payment mode, and each entry fills
            // the field that matches its mode. A mode missing from the map leaves its field unset,
            // and any mode not named in the when is ignored.
            subscriptionIntroductory = product.subscriptionIntroductory?.run {
                NXToyBillingSubscriptionIntroductory().apply {
                    forEach { entry ->
                        when (entry.key) {
                            NUIPaymentMode.PayAsYouGo -> payAsYouGo = entry.value.run {
                                // A null offer price gives a discount with a null price. The
                                // period and cycle count are still copied.
                                NXToyBillingDiscount(
                                    NXToyBillingPeriod(this.period.numberOfPeriods, this.period.unit.name),
                                    cycles,
                                    price?.run { NXToyBillingPrice(localizedPrice, priceAmountMicros, priceCurrencyCode) }
                                )
                            }
                            NUIPaymentMode.PayUpFront -> payUpFront = entry.value.run {
                                NXToyBillingDiscount(
                                    NXToyBillingPeriod(this.period.numberOfPeriods, this.period.unit.name),
                                    cycles,
                                    price?.run { NXToyBillingPrice(localizedPrice, priceAmountMicros, priceCurrencyCode) }
                                )
                            }
                            NUIPaymentMode.FreeTrial -> freeTrial = entry.value.run {
                                NXToyBillingDiscount(
                                    NXToyBillingPeriod(this.period.numberOfPeriods, this.period.unit.name),
                                    cycles,
                                    price?.run { NXToyBillingPrice(localizedPrice, priceAmountMicros, priceCurrencyCode) }
                                )
                            }
                        }
                    }
                }
            }
        }
    }
    // endregion

    // region Restore
    override fun restore(activity: Activity?, restoreInfo: NXPRestoreInfo?, isDoFinish: Boolean, callback: (Any?) -> Unit) {
        // A null restoreInfo falls back to a default NXPRestoreInfo. isDoFinish is folded into the
        // restore params rather than handled here.
        val info: NXPRestoreInfo = restoreInfo ?: NXPRestoreInfo()
        val params = info.createRestoreParams(isDoFinish)
        restore(activity, params, callback)
    }

    override fun finish(stampToken: String, callback: (Any?) -> Unit) {
        // finish is only available on a store that implements NUIStoreServerlessInterface. For any
        // other store the callback gets BILLING_STORE_NOT_SUPPORT_ERR straight away, on the
        // caller's thread, and no coroutine is launched.
        val store = NUIStore.getStore() as? NUIStoreServerlessInterface
            ?: return callback(NXToyBillingResult(NXToyErrorCode.BILLING_STORE_NOT_SUPPORT_ERR.code, "Not support.", "", NXToyRequestTag.BillingFinish.value))

        CoroutineScope(Dispatchers.Main).launch {
            store.finish(stampToken).run {
                callback(when {
                    // A failed finish is expected to carry a NUIStoreError. It becomes a
                    // BillingFinish error result that holds no transactions.
                    isFailure -> (exceptionOrNull() as NUIStoreError).let {
                        NXToyBillingResult(it.code, it.errorDescription, it.failureReason, NXToyRequestTag.BillingFinish.value)
                    }
                    else -> NXToyBillingResult().apply {
                        requestTag = NXToyRequestTag.BillingFinish.value
                        result.billingTransactions = listOf(NXToyBillingTransaction().apply {
                            this.stampToken = stampToken
                            this.state = NXToyBillingTransaction.State.Finished
                        })
                    }
                })
            }
        }
    }

    override fun setOutOfAppPurchaseObserver(context: Context, observer: NXPBillingOutOfAppPurchasesObserver) {
        CoroutineScope(Dispatchers.Main).launch {
            // The store's purchase update is passed to the observer as a bare signal. No purchase
            // data is forwarded, so the observer must query for details itself.
            NUIStore.getStore().setOutOfAppPurchasesObserver(context) {
                observer.onPurchasesUpdated()
            }
        }
    }

    override fun getOoapEntitlements(
        context: Context,
        entitlementsInfo: NPGetOoapEntitlementsInfo,
        callback: (Any?) -> Unit
    ) {
        // Builds the store params from the info object and reuses the params-taking overload
        // below.
        val params = entitlementsInfo.createParams()
        getOoapEntitlements(context, params, callback)
    }

    override fun deliverOoapEntitlement(
        context: Context,
        entitlementInfo: NPDeliverOoapEntitlementInfo,
        callback: (Any?) -> Unit
    ) {
        // Converts the delivery info to NUIDeliverOoapEntitlementParams, then forwards to the
        // coroutine-based overload.
        val params = entitlementInfo.createParams()
        deliverOoapEntitlement(context, params, callback)
    }
    // endregion

    // region Store
    override fun initializeIAP(context: Context) {
        // Setup and teardown go straight to NUIStore, with no checks here on whether they are
        // called twice.
        NUIStore.initializeIAP(context)
    }

    override fun dispose() {
        NUIStore.dispose()
    }

    override fun requestStoreReview(activity: Activity) {
        NUIStore.getStore().requestStoreReview(activity)
    }

    override fun openSubscriptionManagement(activity: Activity, productId: String?) {
        NUIStore.getStore().openSubscriptionManagement(activity, productId)
    }

    override fun openPaymentMethodsManagement(activity: Activity) {
        NUIStore.getStore().openPaymentMethodsManagement(activity)
    }

    /**
     * Each call launches a coroutine, and the result arrives through the callback on the main
     * thread.
     */
    override fun checkPurchasableItem(context: Context, itemCode: String, callback: (Any?) -> Unit) {
        CoroutineScope(Dispatchers.Main).launch {
            val result = NUIStore.getStore().checkPurchasableItem(context, itemCode)
            // Failure and success are tested by two separate ifs. They exclude each other, so
            // exactly one callback fires.
            if (result.isFailure)
                (result.exceptionOrNull() as NUIStoreError).run {
                    callback(NXToyBillingCheckPurchasableItemResult(code, errorDescription, failureReason))
                }
            if (result.isSuccess) {
                val value = result.getOrThrow()
                callback(NXToyBillingCheckPurchasableItemResult().apply {
                    // The purchasability item is set only on success. An error result leaves the
                    // item at its default.
                    this.result.item = createBy(value)
                })
            }
        }
    }

    /**
     * Copies only the purchasable flag and item code from the store item.
     */
    private fun createBy(storeItem: NUIStoreItem): NXToyBillingStoreItem {
        return NXToyBillingStoreItem().apply {
            isPurchasable = storeItem.isPurchasable
            itemCode = storeItem.itemCode
        }
    }

    override fun setActivityForDebug(activity: Activity?) {
        // Assigns the debug activity whenever it differs from the stored one or nothing is stored
        // yet. Passing null clears a stored activity.
        if (NUIStore.activityForDebug == null || NUIStore.activityForDebug != activity)
            NUIStore.activityForDebug = activity
    }
    // endregion

    // region Internal utility
    override fun requestPayment(activity: Activity, params: NUIPurchaseParams, callback: (Any?) -> Unit) {
        CoroutineScope(Dispatchers.Main).launch {
            // The store returns a pair of an optional error and a single transaction. The
            // transaction is wrapped in a list so that makeBillingResult can be shared with
            // restore. A failed purchase can therefore carry both error fields and a transaction.
            val (error, data) = NUIStore.getStore().purchase(activity, params)
            val itemList = listOf(data)
            
            val result = makeBillingResult(itemList, NXToyRequestTag.BillingPayment)
            error?.run {
                result.errorCode = code
                result.errorText = errorDescription
                // errorDetail keeps the error's full toString, while errorText keeps only its
                // description.
                result.errorDetail = toString()
            }

            // Delivery version 2 reports no transactions to the caller
            if(NUIStore.deliveryVersion == 2){
                // This runs after the error fields are copied. Under delivery version 2 the caller
                // still sees any error, but the transaction list is empty.
                result.result.billingTransactions = listOf()
            }

            ToyLog.d(Store.SDK, "billingRequestPayment with PaymentInfo result:$result")
            callback(result)
        }
    }

    override fun getOoapEntitlements(context: Context, params: NUIGetOoapEntitlementsParams, callback: (Any?) -> Unit) {
        CoroutineScope(Dispatchers.Main).launch {
            // fold fills the entitlements on success or the error fields on failure, never both. A
            // failure leaves the entitlements at their default.
            val result = NUIStore.getStore().getOoapEntitlements(context, params)
            val npResult = NPGetOoapEntitlementsResult()
            result.fold(
                {
                    npResult.result.entitlements = it.map(::createBy)
                },
                {
                    (it as NUIStoreError).run {
                        npResult.errorCode = code
                        npResult.errorText = errorDescription
                        npResult.errorDetail = toString()
                    }
                }
            )

            ToyLog.d(Store.SDK, "getOoapEntitlements result:$npResult")
            callback(npResult)
        }
    }

    override fun deliverOoapEntitlement(
        context: Context,
        params: NUIDeliverOoapEntitlementParams,
        callback: (Any?) -> Unit
    ) {
        CoroutineScope(Dispatchers.Main).launch {
            // The store returns an error or null. Null means success, so the result is sent with
            // its error fields untouched.
            val e = NUIStore.getStore().deliverOoapEntitlement(context, params)
            val npResult = NPDeliverOoapEntitlementResult()
            e?.run {
                npResult.errorCode = code
                npResult.errorText = errorDescription
                npResult.errorDetail = toString()
            }

            ToyLog.d(Store.SDK, "deliverOoapEntitlement result:$npResult")
            callback(npResult)
        }
    }

    override fun restore(activity: Activity?, params: NUIRestoreParams, callback: (Any?) -> Unit) {
        CoroutineScope(Dispatchers.Main).launch {
            // Unlike purchase, restore returns a list of transactions, so data goes to
            // makeBillingResult without wrapping.
            val (error, data) = NUIStore.getStore().restore(activity, params)
            
            val result = makeBillingResult(data, NXToyRequestTag.BillingRestore)
            error?.run {
                result.errorCode = code
                result.errorText = errorDescription
                result.errorDetail = toString()
            }

            // Delivery version 2 reports no transactions to the caller
            if(NUIStore.deliveryVersion == 2){
                result.result.billingTransactions = listOf()
            }
            
            ToyLog.d(Store.SDK, "billingRestore with RestoreInfo result:$result")
            callback(result)
        }
    }
    
    /**
     * Builds a billing result with the given request tag, and maps every store transaction through
     * createBy(NUIStoreTransaction). An empty list gives an empty transaction list.
     */
    private fun makeBillingResult(transactions: List<NUIStoreTransaction>, requestTag: NXToyRequestTag): NXToyBillingResult {
        return NXToyBillingResult().apply {
            this.requestTag = requestTag.value
            result.billingTransactions = transactions.map(::createBy)
        }
    }

    private fun createBy(transaction: NUIStoreTransaction): NXToyBillingTransaction {
        return NXToyBillingTransaction().apply {
            // The SDK state is looked up from the raw value of the store status through
            // getStateFromValue.
            state = NXToyBillingTransaction.State.getStateFromValue(transaction.status.rawValue)
            // Transaction products copy only the product ID and quantity. Entitlement products
            // below also copy name and price.
            products = transaction.products.map {
                NXPPaymentProduct().apply {
                    this.productId = it.productId
                    this.quantity = it.quantity
                }
            }
            // Only Subscription maps to the Subscription type, and every other transaction type is
            // reported as Inapp.
            type = when (transaction.type) {
                NUIBillingTransactionType.Subscription -> NXToyBillingTransaction.Type.Subscription
                else -> NXToyBillingTransaction.Type.Inapp
            }
            stampId = transaction.stampId
            stampToken = transaction.stampToken
            // The store's servicePayload is base64-decoded into a string before it reaches the
            // caller.
            servicePayload = NXStringUtil.base64DecodeStr(transaction.servicePayload)
            // The nested error object is filled only when the store transaction carries its own
            // error. Otherwise it keeps its defaults.
            transaction.error?.let {
                error.code = it.code
                error.message = it.errorDescription
                error.description = it.toString()
            }
        }
    }

    /**
     * Converts an out-of-app entitlement, keeping its stamp ID, stamp token and the name, price,
     * ID and quantity of each product.
     */
    private fun createBy(entitlement: NUIOoapEntitlement): NPOoapEntitlement {
        return NPOoapEntitlement().apply {
            stampId = entitlement.stampId
            stampToken = entitlement.stampToken
            products = entitlement.products.map {
                NXPPaymentProduct().apply {
                    productId = it.productId
                    quantity = it.quantity
                    name = it.name
                    price = it.price
                }
            }
        }
    }
    // endregion
}
