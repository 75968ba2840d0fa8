/*
 * Exposes the store and billing calls through one class by forwarding each call, unchanged, to the
 * NPStoreAndroidImpl object returned by getStore. NPStore has no fields of its own, so all state
 * lives in that shared delegate, and every NPStore instance drives the same store. Four operations
 * come in two overloads each, one taking the NP/NXP info types and one taking the NUI params
 * types. Callbacks are passed straight through, so when and on which thread they run depends on
 * the delegate.
 */
package kr.co.callalin.npaccount.store

import android.app.Activity
import android.content.Context

import com.callalin.platform.ui.store.model.NUIDeliverOoapEntitlementParams
import com.callalin.platform.ui.store.model.NUIGetOoapEntitlementsParams
import com.callalin.platform.ui.store.model.NUIPurchaseParams
import com.callalin.platform.ui.store.model.NUIRestoreParams

import kr.co.callalin.npaccount.billing.NPDeliverOoapEntitlementInfo
import kr.co.callalin.npaccount.billing.NPGetOoapEntitlementsInfo
import kr.co.callalin.npaccount.billing.NXPBillingOutOfAppPurchasesObserver
import kr.co.callalin.npaccount.billing.NXPPaymentInfo
import kr.co.callalin.npaccount.billing.NXPPaymentInfoV2
import kr.co.callalin.npaccount.billing.NXPRestoreInfo

/**
 * It implements both NPStoreForAndroid and NPStoreForTestSupport, but only setActivityForDebug
 * checks whether the delegate also supports the test interface.
 */
class NPStore: NPStoreForAndroid, NPStoreForTestSupport {
    override fun deliverOoapEntitlement(
        context: Context,
        entitlementInfo: NPDeliverOoapEntitlementInfo,
        callback: (Any?) -> Unit
    ) {
        // Which overload runs is fixed at compile time by the declared type of the second
        // argument, here NPDeliverOoapEntitlementInfo.
        getStore().deliverOoapEntitlement(context, entitlementInfo, callback)
    }

    override fun getOoapEntitlements(
        context: Context,
        entitlementsInfo: NPGetOoapEntitlementsInfo,
        callback: (Any?) -> Unit
    ) {
        getStore().getOoapEntitlements(context, entitlementsInfo, callback)
    }

    override fun requestPayment(activity: Activity, paymentInfo: NXPPaymentInfo, callback: (Any?) -> Unit) {
        getStore().requestPayment(activity, paymentInfo, callback)
    }

    /**
     * Activity and info may be null here, and the flag goes through as given; how null is handled
     * is up to the delegate.
     */
    override fun restore(activity: Activity?, info: NXPRestoreInfo?, flag: Boolean, callback: (Any?) -> Unit) {
        getStore().restore(activity, info, flag, callback)
    }

    /**
     * This is the NUI overload: NUIDeliverOoapEntitlementParams goes to the delegate's matching
     * overload with no conversion.
     */
    override fun deliverOoapEntitlement(
        context: Context,
        params: NUIDeliverOoapEntitlementParams,
        callback: (Any?) -> Unit
    ) {
        getStore().deliverOoapEntitlement(context, params, callback)
    }

    override fun getOoapEntitlements(context: Context, params: NUIGetOoapEntitlementsParams, callback: (Any?) -> Unit) {
        getStore().getOoapEntitlements(context, params, callback)
    }

    override fun requestPayment(activity: Activity, params: NUIPurchaseParams, callback: (Any?) -> Unit) {
        getStore().requestPayment(activity, params, callback)
    }

    override fun restore(activity: Activity?, params: NUIRestoreParams, callback: (Any?) -> Unit) {
        getStore().restore(activity, params, callback)
    }

    /**
     * Each call returns the same object, so calls from separate NPStore instances reach one
     * implementation and share its setup.
     */
    private fun getStore(): NPStoreForAndroid {
        return NPStoreAndroidImpl
    }

    override fun checkPurchasableItem(context: Context, itemCode: String, callback: (Any?) -> Unit) {
        getStore().checkPurchasableItem(context, itemCode, callback)
    }

    /**
     * Because the delegate is shared, disposing through any NPStore instance affects every other
     * instance too.
     */
    override fun dispose() {
        getStore().dispose()
    }

    override fun finish(stampToken: String, callback: (Any?) -> Unit) {
        getStore().finish(stampToken, callback)
    }

    override fun initializeIAP(context: Context) {
        getStore().initializeIAP(context)
    }

    override fun openPaymentMethodsManagement(activity: Activity) {
        getStore().openPaymentMethodsManagement(activity)
    }

    override fun openSubscriptionManagement(activity: Activity, productId: String?) {
        getStore().openSubscriptionManagement(activity, productId)
    }

    override fun requestPaymentV2(activity: Activity, paymentInfo: NXPPaymentInfoV2, callback: (Any?) -> Unit) {
        getStore().requestPaymentV2(activity, paymentInfo, callback)
    }

    override fun requestProduct(context: Context, productIds: List<String>, callback: (Any?) -> Unit) {
        getStore().requestProduct(context, productIds, callback)
    }

    override fun requestStoreReview(activity: Activity) {
        getStore().requestStoreReview(activity)
    }

    override fun setActivityForDebug(activity: Activity?) {
        // A safe cast is used, so if the delegate does not implement NPStoreForTestSupport the
        // call returns without doing anything and raises no error.
        val testSupport = getStore() as? NPStoreForTestSupport ?: return
        testSupport.setActivityForDebug(activity)
        
    }

    /**
     * The observer is handed to the shared delegate, so it is not tied to this NPStore instance.
     */
    override fun setOutOfAppPurchaseObserver(context: Context, observer: NXPBillingOutOfAppPurchasesObserver) {
        getStore().setOutOfAppPurchaseObserver(context, observer)
    }
}
