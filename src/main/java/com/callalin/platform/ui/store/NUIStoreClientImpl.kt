package com.callalin.platform.ui.store

import android.app.Activity
import android.content.Context

import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.auth.NXPAuthenticationEnvironment
import com.callalin.core_ktx.core.extensions.base64EncodeStr
import com.callalin.core_ktx.core.log.model.Store
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.core.networking.rpcs.stamp.NXPStampApi
import com.callalin.core_ktx.core.networking.rpcs.stamp.NXPStampApiService
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import com.callalin.core_ktx.core.utils.concurrent.NXPSerialJobManager
import com.callalin.core_ktx.service.NXPService
import com.callalin.core_ktx.store.NXPStorePreference
import com.callalin.platform.stat.NXPNXLog
import com.callalin.platform.ui.store.billing.NUIBillingHandler
import com.callalin.platform.ui.store.billing.NUIBillingServerlessHandler
import com.callalin.platform.ui.store.model.NUIDeliverOoapEntitlementParams
import com.callalin.platform.ui.store.model.NUIGetOoapEntitlementsParams
import com.callalin.platform.ui.store.model.NUIProductsParams
import com.callalin.platform.ui.store.model.NUIPurchaseParams
import com.callalin.platform.ui.store.model.NUIRestoreParams
import com.callalin.platform.ui.store.model.NUIStoreItem
import com.callalin.platform.ui.store.model.NUIStoreSystemType
import com.callalin.platform.ui.store.model.NUIVendorType
import com.callalin.platform.ui.store.ui.NUILoadingProgressBar
import com.callalin.platform.ui.store.ui.NUIStoreMultiQuantityPaymentCautionDialog
import com.callalin.platform.ui.store.ui.NUIStoreMultiQuantitySelectionDialog
import com.callalin.platform.ui.store.vendor.NUIVendorHolder
import com.callalin.platform.ui.store.vendor.common.NUIReviewVendor
import com.callalin.platform.ui.store.vendor.common.NUISubscriptionVendor
import com.callalin.platform.ui.store.vendor.common.NUITestSupportVendor

import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

internal class NUIStoreClientImpl :
    NUIStoreClientInterface,
    NUIStoreServerlessInterface,
    NUIStoreTestSupportClientInterface,
    NUIStoreViewDelegate,
    Disposable {

    /**
     * deliverOoapEntitlement, getOoapEntitlements, getProducts, purchase, restore and the
     * vendor-only helpers all submit their work here. clearTransactions and
     * simulateOutOfAppPayment check the vendor type first, so an unsupported vendor returns
     * without queuing anything.
     */
    private val serialJobManager = NXPSerialJobManager()

    // OOAP Feature
    private var outOfAppPurchasesObserver: (() -> Unit)? = null
    internal var needRestore = false

    init {
        // Only the first trigger dispatches. While needRestore stays true, later triggers are
        // dropped rather than invoking the observer again.
        NUIStoreOutOfAppPurchasesProcessor.setCallback {
            if (!needRestore) {
                needRestore = true
                dispatchOutOfAppPurchasesEvent()
            }
        }
    }

    override var deliveryVersion: Int = 0

    override var storeInitialized: Boolean = false

    override val marketType: String
        get() = NUIVendorHolder.get.vendor.marketType

    /**
     * Only the GAMANIA environment maps to Gamania; every other environment is Universal.
     * getProducts, purchase and restore copy this value into their params.
     */
    internal val systemType: NUIStoreSystemType
        get() {
            return when (NXPService.authenticationEnvironment) {
                NXPAuthenticationEnvironment.GAMANIA -> NUIStoreSystemType.Gamania
                else -> NUIStoreSystemType.Universal
            }
        }

    /**
     * The stamp entry must succeed before the vendor is touched. If it fails, vendorInitialize is
     * never called.
     */
    private suspend fun initialize(context: Context): Result<Unit> {
        stampInitialize().onFailure {
            return Result.failure(it)
        }

        return vendorInitialize(context)
    }

    internal fun sendNXLogForResult(requestAPIType: String, nuiError: NUIStoreError) {
        // Null fields become empty strings, so the logged JSON always has all five keys. The
        // underlying error's text is base64-encoded before it is sent.
        NXPNXLog.sendNXLog(
            "TOY_Billing_Order",
            NXPJsonUtil.toJsonString(
                mapOf(
                    "request_sdk_api" to requestAPIType,
                    "error_code" to nuiError.code,
                    "error_message" to nuiError.errorDescription.orEmpty(),
                    "failure_reason" to nuiError.failureReason.orEmpty(),
                    "underlying_error" to nuiError.underlyingError?.toString()?.base64EncodeStr()
                        .orEmpty(),
                )
            )
        )
    }

    private suspend fun stampInitialize(): Result<Unit> {
        // Once enter has succeeded, later calls skip the network round trip. dispose() clears the
        // flag so the next operation enters again.
        if (storeInitialized) {
            return Result.success(Unit)
        }

        val ticket = NUIStore.ticket
        val clientId = NUIStore.clientId
        val marketType = NUIStore.marketType
        NUIStoreLog.dd("nexon-store initialize. clientId:$clientId, type:$marketType")

        val sdkApi = NXPStampApi.Sdk(
            NXPStampApi.SdkApi.Enter(
                ticket = ticket,
                storeType = marketType,
                clientId = clientId,
                packageName = NUIStore.packageName
            )
        )

        with(NXPStampApiService()) {
            enter(sdkApi).onSuccess { responseObject ->
                NUIStoreLog.dd("[enter - success] responseObject:$responseObject")

                // The stored license key is only overwritten when the response carries one. A null
                // publicKeyData leaves the previous value in place.
                responseObject.publicKeyData?.let {
                    NXPStorePreference.setLicenseKeyForOneStore(it)
                }

                // A true isDeliveryV2 gives 2; anything else gives 1. Both this value and
                // storeInitialized are set only on success.
                deliveryVersion = if (responseObject.isDeliveryV2) 2 else 1
                storeInitialized = true

            }.onFailure { e ->
                val nxe = e as NXPError
                NUIStoreLog.e(
                    Store.STAMP,
                    "[enter - fail]",
                    featureParams = mapOf(NUIStoreLog.StoreFeatureKey.StoreError to nxe.toJsonString().toString())
                )
                return Result.failure(NUIStoreErrors.stampError(nxe))
            }
        }

        return Result.success(Unit)
    }

    private suspend fun vendorInitialize(context: Context): Result<Unit> {
        // Readiness is read from the vendor itself, so dispose() does not reset it.
        if (vendorInitialized) {
            return Result.success(Unit)
        }

        NUIStoreLog.dd("nexon-store vendor initialize. type:${NUIVendorHolder.get.vendor.name}")
        val vendor = NUIVendorHolder.get.vendor
        vendor.initialize(context).onFailure { e ->
            NUIStoreLog.dd("onFailure : $e")
            return Result.failure(e)
        }

        return Result.success(Unit)
    }

    override suspend fun checkPurchasableItem(context: Context, itemCode: String): Result<NUIStoreItem> {
        // The session is checked before the item code, so a logged-out user gets invalidUser even
        // when itemCode is also blank. This path does not run initialize.
        val validSession = NXToySessionManager.getInstance().validSession ?: return Result.failure(
            NUIStoreLocalizedErrors(context).invalidUser("not logged in user.")
        )

        // isBlank rejects whitespace-only codes as well as empty ones.
        if (itemCode.isBlank()) {
            return Result.failure(
                NUIStoreLocalizedErrors(context).parameterInvalid("invalid itemCode.")
            )
        }

        return NXPStampApi.Sdk(
            NXPStampApi.SdkApi.CheckCountry(
                ticket = NUIStore.ticket,
                clientId = NUIStore.clientId,
                userId = validSession.userId,
                itemCode = itemCode,
            )
        ).let { sdkApi ->
            NXPStampApiService().checkCountry(sdkApi).fold(
                onSuccess = {
                    NUIStoreLog.dd("[check/country - success] responseObject:$it")
                    Result.success(
                        NUIStoreItem(
                            itemId = itemCode,
                            purchasable = it.isPurchasable
                        )
                    )
                },
                onFailure = { e ->
                    val nxe = e as NXPError
                    NUIStoreLog.e(
                        Store.STAMP,
                        "[check/country - fail]",
                        featureParams = mapOf(NUIStoreLog.StoreFeatureKey.StoreError to nxe.toJsonString().toString())
                    )
                    Result.failure(NUIStoreErrors.stampError(nxe))
                }
            )
        }
    }

    override suspend fun clearTransactions(context: Context) {
        val testSupportVendor = NUIVendorHolder.get.vendor as? NUITestSupportVendor ?: return

        serialJobManager.submit {
            vendorInitialize(context).onFailure {
                return@submit
            }

            testSupportVendor.clearTransactions()
        }
    }

    override suspend fun deliverOoapEntitlement(
        context: Context,
        params: NUIDeliverOoapEntitlementParams
    ): NUIStoreError = serialJobManager.submit {
        val ticket = NUIStore.ticket
        val clientId = NUIStore.clientId
        val packageName = NUIStore.packageName
        val marketType = NUIStore.marketType

        // The store type is checked before initialize, so other markets fail without any network
        // call.
        if (marketType != "gamesamp") {
            return@submit NUIStoreError(
                NUIStoreErrors.ErrorCode.INVALID_STORE_TYPE,
                "[NGMStoreClient failed] deliverOoapEntitlement failed. accettable store type is gamesamp.",
            )
        }

        initialize(context).onFailure {
            return@submit it as NUIStoreError
        }

        val entitlementToken = params.entitlement?.entitlementToken.orEmpty()
        if (entitlementToken.isBlank()) {
            return@submit NUIStoreLocalizedErrors(context).parameterInvalid("entitlementToken is blank.")
        }

        // Blank item codes are dropped. For example, codes ["a", " "] send only ["a"], and a list
        // with no usable codes fails.
        val outOfAppPurchases = params.entitlement?.skuItems?.map { it.itemCode }.orEmpty().filter { it.isNotBlank() }
        if (outOfAppPurchases.isEmpty()) {
            return@submit NUIStoreLocalizedErrors(context).parameterInvalid("No valid products to deliver.")
        }

        val sdkApi = NXPStampApi.Sdk(
            NXPStampApi.SdkApi.Purchase(
                ticket = ticket,
                permissionToken = "",
                payloadToken = null,
                isSandBox = false,
                platform = "android",
                gameServerId = params.gameServerId,
                characterId = params.characterId,
                otpToken = params.otpToken,
                clientId = clientId,
                itemList = outOfAppPurchases,
                packageName = packageName
            )
        )

        // On success, the result is whatever requestEntitlementToken returns. On failure, HTTP
        // errors keep their own mapping and every other type becomes PURCHASE_FAILURE.
        NXPStampApiService().purchase(sdkApi).fold(
            onSuccess = {
                NUIStoreOutOfAppPurchasesProcessor.requestEntitlementToken(entitlementToken)
            },
            onFailure = {
                val nxe = it as NXPError
                when (nxe.type) {
                    NXPError.ErrorType.HTTP_ERROR -> NUIStoreErrors.httpError(nxe)
                    else -> {
                        NUIStoreLocalizedErrors(
                            context,
                            NUIStoreErrors.ErrorCode.PURCHASE_FAILURE,
                            errorDescription = nxe.errorDescription,
                            failureReason = "deliverOoapEntitlement is failed.",
                            underlyingError = VendorError(nxe.message.orEmpty())
                        )
                    }
                }
            }
        )
    }

    override suspend fun finish(stampToken: String): Result<*> {
        // finish runs outside serialJobManager and does not call initialize.
        return NUIBillingServerlessHandler().finish(stampToken)
    }

    override suspend fun getOoapEntitlements(
        context: Context,
        params: NUIGetOoapEntitlementsParams
    ): Result<*> = serialJobManager.submit {
        val ticket = NUIStore.ticket
        val clientId = NUIStore.clientId
        val marketType = NUIStore.marketType

        // This path does not call initialize. It only needs a logged-in session and the NUIStore
        // identifiers.
        val userId = NXToySessionManager.getInstance().validSession?.userId

        if (userId.isNullOrBlank()) {
            return@submit Result.failure(NUIStoreLocalizedErrors(context).invalidUser(null))
        }

        if (ticket.isBlank() || clientId.isBlank() || marketType.isBlank()) {
            return@submit Result.failure(
                NUIStoreLocalizedErrors(context).unknownError(
                    "ticket, clientId, userId, marketType must not be null."
                )
            )
        }

        // The token is optional. A blank token skips the allow-list check and is sent as an empty
        // string, while a non-blank token must pass that check first.
        val entitlementToken = params.entitlementToken.orEmpty()
        if (entitlementToken.isNotBlank()) {
            if (!NUIStoreOutOfAppPurchasesProcessor.allowedEntitlementToken(entitlementToken)) {
                return@submit Result.failure(
                    NUIStoreLocalizedErrors(
                        context, NUIStoreErrors.ErrorCode.INVALID_ENTITLEMENT_TOKEN, failureReason = "Invalid entitlement token."
                    )
                )
            }
        }

        val sdkApi = NXPStampApi.Sdk(
            NXPStampApi.SdkApi.GetOoapEntitlements(
                ticket = ticket,
                clientId = clientId,
                userId = userId,
                entitlementToken = entitlementToken
            )
        )

        with(NXPStampApiService()) {
            return@submit getOoapEntitlements(sdkApi).fold(
                onSuccess = {
                    NUIGetOoapEntitlementsResponse.parse(context, response = it)
                },
                onFailure = { e ->
                    val nxe = e as NXPError
                    when (nxe.type) {
                        NXPError.ErrorType.HTTP_ERROR -> Result.failure(NUIStoreErrors.httpError(nxe))
                        else -> Result.failure(
                            NUIStoreLocalizedErrors(
                                context,
                                NUIStoreErrors.ErrorCode.PURCHASE_FAILURE,
                                errorDescription = nxe.errorDescription,
                                failureReason = "deliverOoapEntitlement is failed.",
                                underlyingError = VendorError(nxe.message.orEmpty())
                            )
                        )
                    }
                }
            )
        }
    }

    override suspend fun getProducts(context: Context, params: NUIProductsParams): Result<*> =
        serialJobManager.submit {
            // The initialize failure is cast to NUIStoreError, so both stamp and vendor failures
            // must be of that type.
            initialize(context).onFailure {
                return@submit Result.failure(it as NUIStoreError)
            }
            NUIBillingHandler().getProducts(params.copy(systemType = systemType))
        }

    override val vendorInitialized: Boolean
        get() = NUIVendorHolder.get.vendor.isReadyVendor

    override val vendorType: NUIVendorType
        get() = NUIVendorHolder.get.type

    override fun openPaymentMethodsManagement(activity: Activity) {
        val subscriptionVendor = NUIVendorHolder.get.vendor as? NUISubscriptionVendor ?: return
        subscriptionVendor.openPaymentMethodsManagement(activity)
    }

    override fun openSubscriptionManagement(activity: Activity, productId: String?) {
        val subscriptionVendor = NUIVendorHolder.get.vendor as? NUISubscriptionVendor ?: return
        subscriptionVendor.openSubscriptionManagement(activity, productId)
    }

    override suspend fun purchase(activity: Activity, params: NUIPurchaseParams) = serialJobManager.submit {
        val applicationContext = activity.applicationContext
        // initialize takes the application context, but the billing flow below needs the Activity
        // itself. A failure returns the error paired with null.
        initialize(applicationContext).onFailure {
            return@submit (it as NUIStoreError) to null
        }

        NUIBillingHandler().purchase(activity, params.copy(systemType = systemType))
    }

    override fun requestStoreReview(activity: Activity) {
        val vendor = NUIVendorHolder.get.vendor as? NUIReviewVendor ?: return
        vendor.requestStoreReview(activity)
    }

    override suspend fun restore(activity: Activity, params: NUIRestoreParams) = serialJobManager.submit {
        val applicationContext = activity.applicationContext
        // Same contract as purchase: the error is paired with null when stamp or vendor setup
        // fails.
        initialize(applicationContext).onFailure {
            return@submit (it as NUIStoreError) to null
        }

        NUIBillingHandler().restore(activity, params.copy(systemType = systemType))
    }

    override suspend fun setOutOfAppPurchasesObserver(context: Context, observer: (() -> Unit)?) {
        serialJobManager.submit {
            // The observer is stored before vendor initialization, so it is kept even when that
            // fails and later processor triggers still reach it.
            outOfAppPurchasesObserver = observer
            vendorInitialize(context).onFailure {
                return@submit
            }
            // This replays an event that arrived before any observer was registered, because
            // needRestore is still set from that trigger.
            dispatchOutOfAppPurchasesEvent()
        }
    }

    override suspend fun showMultiQuantityPaymentCautionDialog(activity: Activity, maxQuantity: Int): Result<Unit> =
        suspendCancellableCoroutine { continuation ->
            NUIStoreMultiQuantityPaymentCautionDialog.newInstance(activity).apply {
                setPurchaseButtonCallback {
                    continuation.resume(Result.success(Unit))
                }
                setCancelButtonCallback {
                    continuation.resume(Result.failure(NUIStoreLocalizedErrors(activity).userCanceled()))
                }
            }.show(activity.fragmentManager, "NXPStoreMultiQuantityPaymentCautionDialog")
        }

    override suspend fun showMultiQuantitySelectionDialog(activity: Activity, maxQuantity: Int): Result<Int> =
        suspendCancellableCoroutine { continuation ->
            NUIStoreMultiQuantitySelectionDialog.newInstance(activity, maxQuantity).apply {
                setPurchaseButtonCallback { quantity ->
                    continuation.resume(Result.success(quantity))
                }
                setCancelButtonCallback {
                    continuation.resume(Result.failure(NUIStoreLocalizedErrors(activity).userCanceled()))
                }
            }.show(activity.fragmentManager, "NXPStoreMultiQuantitySelectionDialog")
        }

    override suspend fun simulateOutOfAppPayment(
        activity: Activity,
        productId: String,
        isPromotion: Boolean
    ): Boolean {
        val testSupportVendor = NUIVendorHolder.get.vendor as? NUITestSupportVendor ?: return false

        return serialJobManager.submit {
            val applicationContext = activity.applicationContext
            vendorInitialize(applicationContext).onFailure {
                return@submit false
            }

            // The progress bar appears only after vendor initialization succeeds, so an early
            // false return never shows it.
            val loadingProgressBar = NUILoadingProgressBar().apply {
                show(activity)
            }

            testSupportVendor.simulateOutOfAppPayment(
                activity,
                productId,
                isPromotion
            ).apply {
                loadingProgressBar.hide()
            }
        }
    }

    private fun dispatchOutOfAppPurchasesEvent() {
        // The observer runs only after the processor callback has set needRestore. A freshly set
        // observer therefore sees nothing until a purchase is actually signalled.
        if (needRestore) {
            outOfAppPurchasesObserver?.invoke()
        }
    }

    /**
     * Unregistering the processor callback stops future triggers, and the cleared flag forces
     * stamp entry to run again on the next call.
     */
    override fun dispose() {
        NUIStoreOutOfAppPurchasesProcessor.removeCallback()
        storeInitialized = false
        outOfAppPurchasesObserver = null
    }
}
