/*
 * Connects the app to its store back ends: a stamp server that is entered once per session and a
 * platform vendor held by NUIVendorHolder, to which product queries, purchases, restores and
 * out-of-app entitlement handling are routed. Setup runs in two steps, the stamp enter call first
 * and vendor readiness second, and each step is skipped once it has succeeded. Calls such as
 * purchase, restore, getProducts and the entitlement requests are submitted through one shared job
 * manager and share this instance's flags and observer. Out-of-app purchase signals arrive through
 * the processor callback registered at construction, set needRestore and are forwarded to the
 * observer; dispose unregisters that callback.
 */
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
import com.callalin.platform.ui.store.model.NUIOoapEntitlement
import com.callalin.platform.ui.store.model.NUIStoreItem
import com.callalin.platform.ui.store.model.NUIStoreProduct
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
     * Job manager shared by the queued store calls; submit hands the block's return value back to
     * the caller, and a return@submit inside a block sets that value.
     */
    private val serialJobManager = NXPSerialJobManager()

    // OOAP Feature
    private var outOfAppPurchasesObserver: (() -> Unit)? = null
    /**
     * This class sets the flag only in the init callback, and only on a false-to-true change, so
     * repeated processor callbacks while it is already true neither notify the observer again nor
     * change state.
     */
    internal var needRestore = false

    init {
        // Registered at construction and removed in dispose, so the processor keeps calling back
        // into this instance until dispose is called.
        NUIStoreOutOfAppPurchasesProcessor.setCallback {
            if (!needRestore) {
                needRestore = true
                dispatchOutOfAppPurchasesEvent()
            }
        }
    }

    /**
     * Stays 0 until the stamp enter call succeeds, then becomes 2 or 1 depending on the server's
     * isDeliveryV2 answer.
     */
    override var deliveryVersion: Int = 0

    override var storeInitialized: Boolean = false

    override val marketType: String
        get() = NUIVendorHolder.get.vendor.marketType

    /**
     * Chosen from the authentication environment on every read: GAMANIA maps to Gamania and every
     * other environment falls back to Universal.
     */
    internal val systemType: NUIStoreSystemType
        get() {
            return when (NXPService.authenticationEnvironment) {
                NXPAuthenticationEnvironment.GAMANIA -> NUIStoreSystemType.Gamania
                else -> NUIStoreSystemType.Universal
            }
        }

    /**
     * The vendor is touched only after the stamp step succeeds; a stamp failure is returned as is
     * and vendor setup is not attempted.
     */
    internal suspend fun initialize(context: Context): Result<Unit> {
        stampInitialize().onFailure {
            return Result.failure(it)
        }

        return vendorInitialize(context)
    }

    /**
     * Null description and failure reason become empty strings, and the underlying error's text is
     * base64 encoded before being placed in the JSON payload.
     */
    internal fun sendNXLogForResult(flowKey: String, result: NUIStoreError) {
        NXPNXLog.sendNXLog(
            "TOY_Billing_Order",
            NXPJsonUtil.toJsonString(
                mapOf(
                    "request_sdk_api" to flowKey,
                    "error_code" to result.code,
                    "error_message" to result.errorDescription.orEmpty(),
                    "failure_reason" to result.failureReason.orEmpty(),
                    "underlying_error" to result.underlyingError?.toString()?.base64EncodeStr()
                        .orEmpty(),
                )
            )
        )
    }

    /**
     * Repeated calls after a successful enter return at once without a network request; ticket,
     * client id, market type and package name come from NUIStore.
     */
    private suspend fun stampInitialize(): Result<Unit> {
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

                // A license key is stored only when the response carries public key data, so an
                // existing stored key is left as it is otherwise.
                responseObject.publicKeyData?.let {
                    NXPStorePreference.setLicenseKeyForOneStore(it)
                }

                // For example, a response with isDeliveryV2 true yields deliveryVersion 2, and
                // false yields 1; storeInitialized is set only on this success path.
                deliveryVersion = if (responseObject.isDeliveryV2) 2 else 1
                storeInitialized = true

            }.onFailure { e ->
                val nxe = e as NXPError
                NUIStoreLog.e(
                    Store.STAMP,
                    "[enter - fail]",
                    args = mapOf(NUIStoreLog.StoreFeatureKey.StoreError to nxe.toJsonString().toString())
                )
                // This return leaves stampInitialize itself, so the success result below is
                // reached only when enter succeeded.
                return Result.failure(NUIStoreErrors.stampError(nxe))
            }
        }

        return Result.success(Unit)
    }

    /**
     * Readiness comes from the vendor's own isReadyVendor check, so once the vendor reports ready
     * this returns success without calling initialize again.
     */
    private suspend fun vendorInitialize(context: Context): Result<Unit> {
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

    /**
     * Not submitted to the job manager and does not run initialize; checks run in order of session
     * first, then a non-blank itemCode, then the stamp country check, and the first failure is
     * returned.
     */
    override suspend fun checkPurchasableItem(context: Context, itemCode: String): Result<NUIStoreItem> {
        val validSession = NXToySessionManager.getInstance().validSession ?: return Result.failure(
            NUIStoreLocalizedErrors(context).invalidUser("not logged in user.")
        )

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
                            itemCode = itemCode,
                            isPurchasable = it.isPurchasable
                        )
                    )
                },
                onFailure = { e ->
                    val nxe = e as NXPError
                    NUIStoreLog.e(
                        Store.STAMP,
                        "[check/country - fail]",
                        args = mapOf(NUIStoreLog.StoreFeatureKey.StoreError to nxe.toJsonString().toString())
                    )
                    Result.failure(NUIStoreErrors.stampError(nxe))
                }
            )
        }
    }

    /**
     * Does nothing for vendors without test support; if vendor setup fails the job ends quietly
     * and no error reaches the caller.
     */
    override suspend fun clearTransactions(context: Context) {
        val testSupportVendor = NUIVendorHolder.get.vendor as? NUITestSupportVendor ?: return

        serialJobManager.submit {
            vendorInitialize(context).onFailure {
                return@submit
            }

            testSupportVendor.clearTransactions()
        }
    }

    /**
     * The work lives in DeliverOoapEntitlementBody, which is given this client and invoked with
     * the job's receiver; its NUIStoreError is returned directly rather than wrapped in a Result.
     */
    override suspend fun deliverOoapEntitlement(
        context: Context,
        params: NUIDeliverOoapEntitlementParams
    ): NUIStoreError = serialJobManager.submit { DeliverOoapEntitlementBody(context, this@NUIStoreClientImpl, params)(this) }

    /**
     * Runs outside the job manager and without any initialization step.
     */
    override suspend fun finish(stampToken: String): Result<Unit> {
        return NUIBillingServerlessHandler().finish(stampToken)
    }

    override suspend fun getOoapEntitlements(
        context: Context,
        params: NUIGetOoapEntitlementsParams
    ): Result<List<NUIOoapEntitlement>> = serialJobManager.submit { GetOoapEntitlementsBody(context, this@NUIStoreClientImpl, params)(this) }

    override suspend fun getProducts(context: Context, params: NUIProductsParams): Result<List<NUIStoreProduct>> =
        serialJobManager.submit {
            // Any setup failure, stamp or vendor, is returned to the caller as a NUIStoreError and
            // the product query is skipped.
            initialize(context).onFailure {
                return@submit Result.failure(it as NUIStoreError)
            }
            // The caller's systemType is replaced with the one derived from the authentication
            // environment before the query is sent.
            NUIBillingHandler().getProducts(params.copy(systemType = systemType))
        }

    /**
     * Computed from the current vendor on every read rather than cached.
     */
    override val vendorInitialized: Boolean
        get() = NUIVendorHolder.get.vendor.isReadyVendor()

    override val vendorType: NUIVendorType
        get() = NUIVendorHolder.get.type

    /**
     * Only subscription-capable vendors respond; for any other vendor the call returns without
     * effect.
     */
    override fun openPaymentMethodsManagement(activity: Activity) {
        val subscriptionVendor = NUIVendorHolder.get.vendor as? NUISubscriptionVendor ?: return
        subscriptionVendor.openPaymentMethodsManagement(activity)
    }

    override fun openSubscriptionManagement(activity: Activity, productId: String?) {
        val subscriptionVendor = NUIVendorHolder.get.vendor as? NUISubscriptionVendor ?: return
        subscriptionVendor.openSubscriptionManagement(activity, productId)
    }

    override suspend fun purchase(activity: Activity, params: NUIPurchaseParams) = serialJobManager.submit {
        PurchaseBody(activity, this@NUIStoreClientImpl, params)(this)
    }

    /**
     * Vendors that do not implement review support ignore the request silently.
     */
    override fun requestStoreReview(activity: Activity) {
        val vendor = NUIVendorHolder.get.vendor as? NUIReviewVendor ?: return
        vendor.requestStoreReview(activity)
    }

    /**
     * The activity may be null here; RestoreBlock receives it as given along with this client and
     * the params.
     */
    override suspend fun restore(activity: Activity?, params: NUIRestoreParams) = serialJobManager.submit {
        with(RestoreBlock(activity, this@NUIStoreClientImpl, params)) { restore() }
    }

    /**
     * The observer is stored before vendor setup, so it stays registered even when setup fails and
     * later processor callbacks still reach it.
     */
    override suspend fun setOutOfAppPurchasesObserver(context: Context, observer: () -> Unit) {
        serialJobManager.submit {
            outOfAppPurchasesObserver = observer
            vendorInitialize(context).onFailure {
                return@submit
            }
            // Notifies at once if a signal was already flagged before the observer was registered.
            dispatchOutOfAppPurchasesEvent()
        }
    }

    /**
     * Suspends until one of the two button callbacks resumes the continuation with the user's
     * choice.
     */
    override suspend fun showMultiQuantityPaymentCautionDialog(activity: Activity, maxQuantity: Int): Result<Unit> =
        suspendCancellableCoroutine { continuation ->
            NUIStoreMultiQuantityPaymentCautionDialog.newInstance(activity).apply {
                setPurchaseButtonCallback(PaymentCautionAgreeCallback(continuation))
                setCancelButtonCallback(PaymentCautionCancelCallback(continuation))
            }.show(activity.fragmentManager, "NXPStoreMultiQuantityPaymentCautionDialog")
        }

    /**
     * The dialog receives maxQuantity, and the chosen amount comes back through the purchase
     * button callback, while cancel resumes through its own callback.
     */
    override suspend fun showMultiQuantitySelectionDialog(activity: Activity, maxQuantity: Int): Result<Int> =
        suspendCancellableCoroutine { continuation ->
            NUIStoreMultiQuantitySelectionDialog.newInstance(activity, maxQuantity).apply {
                setPurchaseButtonCallback(MultiQuantitySelectionCallback(continuation))
                setCancelButtonCallback(MultiQuantityCancelCallback(continuation))
            }.show(activity.fragmentManager, "NXPStoreMultiQuantitySelectionDialog")
        }

    override suspend fun simulateOutOfAppPayment(
        activity: Activity,
        productId: String,
        isPromotion: Boolean
    ): Boolean {
        // Returns false for vendors without test support, and also when vendor setup fails inside
        // the job.
        val testSupportVendor = NUIVendorHolder.get.vendor as? NUITestSupportVendor ?: return false

        return serialJobManager.submit {
            val applicationContext = activity.applicationContext
            vendorInitialize(applicationContext).onFailure {
                return@submit false
            }

            // The progress bar is shown before the simulated payment and hidden by the apply block
            // after the call returns, and the simulation's result is passed back unchanged.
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

    /**
     * A no-op while needRestore is false or no observer is registered.
     */
    private fun dispatchOutOfAppPurchasesEvent() {
        if (needRestore) {
            outOfAppPurchasesObserver?.invoke()
        }
    }

    /**
     * Clears the stamp flag so the next initialize repeats the enter call; needRestore and
     * deliveryVersion keep their values.
     */
    override fun dispose() {
        NUIStoreOutOfAppPurchasesProcessor.removeCallback()
        storeInitialized = false
        outOfAppPurchasesObserver = null
    }
}
