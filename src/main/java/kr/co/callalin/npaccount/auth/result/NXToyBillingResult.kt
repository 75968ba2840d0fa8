/*
 * Holds the results of billing calls: transactions, store products, one purchasable-item check,
 * out-of-app entitlements and an entitlement delivery. Each class extends NXToyResult for its
 * error code and texts, and most wrap their payload in a nested ResultSet that starts empty or
 * null. Only the transaction and product results take a requestTag, and only they override
 * toString.
 */
package kr.co.callalin.npaccount.auth.result

import com.callalin.core.requestpostman.result.NXToyResult
import kr.co.callalin.npaccount.auth.result.model.NPOoapEntitlement
import kr.co.callalin.npaccount.auth.result.model.NXToyBillingProduct
import kr.co.callalin.npaccount.auth.result.model.NXToyBillingStoreItem
import kr.co.callalin.npaccount.auth.result.model.NXToyBillingTransaction

/**
 * The transactions of a payment, restore or finish.
 */
class NXToyBillingResult @JvmOverloads constructor(errorCode: Int = 0, errorText: String? = "", errorDetail: String? = "", requestTag: Int = 0) :
    NXToyResult(errorCode, errorText, errorDetail) {
    /**
     * Unlike most result sets in this package, this one does not extend NXClassInfo.
     */
    class ResultSet {
        var billingTransactions: List<NXToyBillingTransaction> = emptyList()
        override fun toString() = "{billingTransactions=$billingTransactions}"
    }

    val result = ResultSet()

    init {
        this.requestTag = requestTag
    }

    /**
     * errorDetail is left out. An empty result prints as result={billingTransactions=[]}.
     */
    override fun toString() = "NXToyBillingResult(errorCode=$errorCode, errorText=$errorText, result=$result)"
}

/**
 * The products the store sells for the ids asked.
 */
class NXToyRequestProductsResult @JvmOverloads constructor(errorCode: Int = 0, errorText: String? = "", errorDetail: String? = "", requestTag: Int = 0) :
    NXToyResult(errorCode, errorText, errorDetail) {
    class ResultSet {
        var products: List<NXToyBillingProduct> = emptyList()
        override fun toString() = "{products=$products}"
    }

    val result = ResultSet()

    init {
        this.requestTag = requestTag
    }

    /**
     * Prints its result through ResultSet.toString, for example result={products=[]} when no
     * product is set.
     */
    override fun toString() = "NXToyRequestProductsResult(errorCode=$errorCode, errorText=$errorText, result=$result)"
}

/**
 * Takes no requestTag, so its inherited tag keeps the base class's value; item stays null until it
 * is set.
 */
class NXToyBillingCheckPurchasableItemResult @JvmOverloads constructor(errorCode: Int = 0, errorText: String? = "", errorDetail: String? = "") :
    NXToyResult(errorCode, errorText, errorDetail) {
    class ResultSet {
        var item: NXToyBillingStoreItem? = null
    }

    val result = ResultSet()
}

class NPGetOoapEntitlementsResult : NXToyResult() {
    class ResultSet {
        var entitlements: List<NPOoapEntitlement> = emptyList()
    }

    val result = ResultSet()
}

/**
 * Has no payload: the outcome lies only in the inherited error code and texts.
 */
class NPDeliverOoapEntitlementResult : NXToyResult()
