/*
 * Declares the store contract: setup and teardown-style calls, product and payment requests,
 * restore, entitlement queries, and store screens. Results come back through callbacks typed
 * (Any?) -> Unit. The signature does not fix the result type, so implementer and caller must agree
 * on it.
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

interface NPStoreInterface {

    fun setOutOfAppPurchaseObserver(context: Context, observer: NXPBillingOutOfAppPurchasesObserver)
    fun checkPurchasableItem(context: Context, itemCode: String, callback: (Any?) -> Unit)
    fun finish(stampToken: String, callback: (Any?) -> Unit)
    fun initializeIAP(context: Context)
    fun openPaymentMethodsManagement(activity: Activity)
    fun openSubscriptionManagement(activity: Activity, productId: String?)
    /**
     * getOoapEntitlements, restore, deliverOoapEntitlement and requestPayment are each declared
     * twice. One form takes NP/NXP info objects, and the other, below, takes NUI params.
     */
    fun getOoapEntitlements(context: Context, entitlementsInfo: NPGetOoapEntitlementsInfo, callback: (Any?) -> Unit)
    /**
     * This restore form takes a nullable activity, a nullable info object and a boolean flag. Its
     * NUI counterpart takes no flag.
     */
    fun restore(activity: Activity?, info: NXPRestoreInfo?, flag: Boolean, callback: (Any?) -> Unit)
    fun requestProduct(context: Context, productIds: List<String>, callback: (Any?) -> Unit)
    fun deliverOoapEntitlement(context : Context, entitlementInfo: NPDeliverOoapEntitlementInfo, callback: (Any?) -> Unit)
    fun requestPayment(activity: Activity, paymentInfo: NXPPaymentInfo, callback: (Any?) -> Unit)
    /**
     * requestPaymentV2 has its own name and is not an overload, so it does not conflict with the
     * two requestPayment forms.
     */
    fun requestPaymentV2(activity: Activity, paymentInfo: NXPPaymentInfoV2, callback: (Any?) -> Unit)
    fun requestStoreReview(activity: Activity)


    /**
     * These NUI-params forms are the second overload of each pair above, and an implementer must
     * provide both forms.
     */
    fun getOoapEntitlements(context: Context, params: NUIGetOoapEntitlementsParams, callback: (Any?) -> Unit)
    fun restore(activity: Activity?, params: NUIRestoreParams, callback: (Any?) -> Unit)
    fun deliverOoapEntitlement(context : Context, params: NUIDeliverOoapEntitlementParams, callback: (Any?) -> Unit)
    fun requestPayment(activity: Activity, params: NUIPurchaseParams, callback: (Any?) -> Unit)

}
