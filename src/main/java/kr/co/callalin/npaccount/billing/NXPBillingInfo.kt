package kr.co.callalin.npaccount.billing

import com.callalin.core_ktx.core.extensions.base64EncodeStr
import com.callalin.platform.ui.store.model.NUIDeliverOoapEntitlementParams
import com.callalin.platform.ui.store.model.NUIGetOoapEntitlementsParams
import com.callalin.platform.ui.store.model.NUIPurchaseParams
import com.callalin.platform.ui.store.model.NUIPurchaseProduct
import com.callalin.platform.ui.store.model.NUIRestoreParams

/**
 * A product the game buys, as the game gives it (JSON) and as its transactions report it.
 */
class NXPPaymentProduct {
    var productId: String = ""
    var quantity: Int = 1
    var name: String? = null
    var price: String? = null
    var meta: String? = null

    internal fun toPurchaseProduct() = NUIPurchaseProduct(productId, quantity, name, price, meta = meta)

    override fun toString() = "NXPPaymentProduct(productId=$productId, quantity=$quantity)"
}

/**
 * A payment of one product; the game's csMeta and servicePayload are plain text, carried encoded.
 */
class NXPPaymentInfo {
    var productId: String = ""
    var quantity: Int = 1
    var name: String? = null
    var price: String? = null
    var meta: String? = null
    var csMeta: String? = null
    var servicePayload: String? = null

    internal fun createPaymentParams() = NUIPurchaseParams.Builder(
        listOf(NUIPurchaseProduct(productId, quantity, name, price, meta = meta)), csMeta?.base64EncodeStr(), servicePayload?.base64EncodeStr()
    ).build()
}

/**
 * A payment with the products, presents, inflow path and quantity dialog of the newer form.
 */
class NXPPaymentInfoV2 {
    var products: List<NXPPaymentProduct> = emptyList()
    var csMeta: String? = null
    var servicePayload: String? = null
    var presentFlag: String? = null
    var presentMeta: String? = null
    var quantityDialogFlag: Boolean = true
    var inflowPath: String? = null

    internal fun createPaymentParams() = NUIPurchaseParams.Builder(
        products.map { it.toPurchaseProduct() }, csMeta?.base64EncodeStr(), servicePayload?.base64EncodeStr(),
        presentFlag, presentMeta?.base64EncodeStr(), quantityDialogFlag, inflowPath
    ).build()
}

/**
 * What a restore carries to the stamp server; an automatic restore shows no progress.
 */
class NXPRestoreInfo {
    var csMeta: String? = null
    var servicePayload: String? = null

    internal fun createRestoreParams(isAuto: Boolean) =
        NUIRestoreParams.Builder(csMeta?.base64EncodeStr(), servicePayload?.base64EncodeStr(), !isAuto).build()
}

class NPGetOoapEntitlementsInfo(val filterMarket: Boolean = false) {
    internal fun createParams() = NUIGetOoapEntitlementsParams.Builder(filterMarket).build()
}

class NPDeliverOoapEntitlementInfo(
    val stampToken: String = "", val checkDeliveryStatus: Boolean = false, val csMeta: String? = null,
    val servicePayload: String? = null, val productMeta: String? = null
) {
    internal fun createParams() = NUIDeliverOoapEntitlementParams.Builder(
        stampToken, checkDeliveryStatus, csMeta?.base64EncodeStr(), servicePayload?.base64EncodeStr(), productMeta
    ).build()
}

fun interface NXPBillingOutOfAppPurchasesObserver {
    fun onPurchasesUpdated()
}
