/*
 * Four callback types, each with one method that takes its own typed result: a purchasable-item
 * billing check, a list of OOAP entitlements, the delivery of one entitlement, and URL call
 * settings.
 */
package kr.co.callalin.npaccount.listener

import kr.co.callalin.npaccount.auth.result.NPDeliverOoapEntitlementResult
import kr.co.callalin.npaccount.auth.result.NPGetOoapEntitlementsResult
import kr.co.callalin.npaccount.auth.result.NXToyBillingCheckPurchasableItemResult
import kr.co.callalin.npaccount.auth.result.NXPGetUrlCallSettingsResult

/**
 * As a fun interface, a caller can pass a lambda that takes the result.
 */
fun interface NXPBillingCheckPurchasableItemListener {
    fun onResult(result: NXToyBillingCheckPurchasableItemResult)
}

fun interface NPGetOoapEntitlementsListener {
    fun onResult(result: NPGetOoapEntitlementsResult)
}

fun interface NPDeliverOoapEntitlementListener {
    fun onResult(result: NPDeliverOoapEntitlementResult)
}

fun interface NXPGetUrlCallSettingsListener {
    fun onResult(result: NXPGetUrlCallSettingsResult)
}
