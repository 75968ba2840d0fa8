/*
 * Holds the values for one purchase request; since the constructor is internal, callers outside
 * the module get an instance only through Builder. Builder.build sets the user id and system type
 * itself and puts a default in place of a missing csMeta or servicePayload. The custom toString
 * prints every property but hides the three meta and payload values when they are set.
 */
package com.callalin.platform.ui.store.model

import com.callalin.core_ktx.core.extensions.base64EncodeStr
import org.json.JSONObject

/**
 * Data used to process purchases.
 *
 * @property userId user id
 * @property products item information to purchase
 * @property systemType type of payment system
 * @property csMeta csMeta about this purchase
 * @property servicePayload payload about this purchase
 * @property presentFlag present flag
 */
@ConsistentCopyVisibility
data class NUIPurchaseParams internal constructor(
    val userId: String,
    val products: List<NUIPurchaseProduct>,
    val systemType: NUIStoreSystemType,
    val csMeta: String,
    val servicePayload: String,
    val presentFlag: String?,
    val presentMeta: String?,
    val quantityDialogFlag: Boolean,
    val inflowPath: String?,
    val cartId: String?
) {
    /**
     * Only products is required; every other value is optional, and quantityDialogFlag defaults to
     * true.
     */
    class Builder(
        private val products: List<NUIPurchaseProduct>,
        private val csMeta: String? = null,
        private val servicePayload: String? = null,
        private val presentFlag: String? = null,
        private val presentMeta: String? = null,
        private val quantityDialogFlag: Boolean = true,
        private val inflowPath: String? = null,
        private val cartId:String? = null
    ) {
        /**
         * userId is always an empty string and systemType is always Universal, whatever the caller
         * holds. A null csMeta or servicePayload becomes an empty JSONObject passed through
         * base64EncodeStr, so neither is null in the result, while presentFlag, presentMeta,
         * inflowPath and cartId stay nullable.
         */
        fun build(): NUIPurchaseParams {
            return NUIPurchaseParams(
                userId = "",
                products = products,
                systemType = NUIStoreSystemType.Universal,
                csMeta = (csMeta ?: JSONObject(mapOf<String, String>()).base64EncodeStr()),
                servicePayload = (servicePayload ?: JSONObject(mapOf<String, String>()).base64EncodeStr()),
                presentFlag = presentFlag,
                presentMeta = presentMeta,
                quantityDialogFlag = quantityDialogFlag,
                inflowPath = inflowPath,
                cartId = cartId
            )
        }
    }

    /**
     * Takes the place of the data class toString and builds "NUIPurchaseParams(name=value, ...)"
     * from property references, kept in declaration order.
     */
    override fun toString(): String {
        return listOf(
            NUIPurchaseParams::userId,
            NUIPurchaseParams::products,
            NUIPurchaseParams::systemType,
            NUIPurchaseParams::csMeta,
            NUIPurchaseParams::servicePayload,
            NUIPurchaseParams::presentFlag,
            NUIPurchaseParams::presentMeta,
            NUIPurchaseParams::quantityDialogFlag,
            NUIPurchaseParams::inflowPath,
            NUIPurchaseParams::cartId,
        ).map {
            val v: Any? = it.get(this)
            // Masking applies only to non-null values: presentMeta = null prints
            // "presentMeta=null", while any set csMeta prints "csMeta=hidden".
            it.name to if (v != null && (it == NUIPurchaseParams::csMeta || it == NUIPurchaseParams::presentMeta || it == NUIPurchaseParams::servicePayload)) {
                "hidden"
            } else {
                v
            }
        }.joinToString(
            separator = ", ",
            prefix = "${NUIPurchaseParams::class.simpleName}(",
            postfix = ")"
        ) { "${it.first}=${it.second}" }
    }
}
