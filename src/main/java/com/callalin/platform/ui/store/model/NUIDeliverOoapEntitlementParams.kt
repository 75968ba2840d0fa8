package com.callalin.platform.ui.store.model

import com.callalin.core_ktx.core.extensions.base64EncodeStr
import org.json.JSONObject

/**
 * OOAP 권한 최종 지급 요청 파라미터
 *
 * @property stampToken 권한 토큰 (ex. stamp token)
 * @property checkDeliveryStatus 지급 성공/실패 단계 처리 여부
 * @property csMeta CS 데이터 (Base64 Encoding)
 * @property servicePayload 컨텐츠 지급에 사용될 정보 (Base64 Encoding)
 * @property productMeta 권한 상품 메타 데이터
 *
 * Builder(stampToken = "", checkDeliveryStatus = false, csMeta = "", servicePayload = "", productMeta = "")로 데이터 구성
 */
data class NUIDeliverOoapEntitlementParams internal constructor(
    val stampToken: String,
    val checkDeliveryStatus: Boolean,
    val csMeta: String,
    val servicePayload: String,
    val productMeta: String?
) {

    // csMeta, servicePayload 값은 노출하지 않음
    override fun toString(): String {
        // This list sets the printed order, and a property left out of it never appears in
        // toString.
        return listOf(
            NUIDeliverOoapEntitlementParams::stampToken,
            NUIDeliverOoapEntitlementParams::checkDeliveryStatus,
            NUIDeliverOoapEntitlementParams::csMeta,
            NUIDeliverOoapEntitlementParams::servicePayload,
            NUIDeliverOoapEntitlementParams::productMeta
        ).joinToString(
            prefix = "${NUIDeliverOoapEntitlementParams::class.simpleName}(",
            postfix = ")",
            separator = ", "
        ) {
            when (it) {
                // csMeta and servicePayload always print as "hidden" so their Base64 contents stay
                // out of logs. Every other property prints its real value.
                NUIDeliverOoapEntitlementParams::csMeta,
                NUIDeliverOoapEntitlementParams::servicePayload -> "hidden"
                else -> it.get(this)
            }.let { value ->
                "${it.name}=$value"
            }
        }
    }

    /**
     * Builder 클래스.
     *
     * @constructor Builder(
     *     stampToken = "",
     *     checkDeliveryStatus = false
     * )
     *
     * @constructor Builder(
     *     stampToken = "",
     *     checkDeliveryStatus = false,
     *     csMeta = "",
     *     servicePayload = "",
     *     productMeta = "",
     * )
     */
    class Builder(
        private val stampToken: String,
        private val checkDeliveryStatus: Boolean = false,
        private val csMeta: String? = null,
        private val servicePayload: String? = null,
        private val productMeta: String? = null
    ) {
        /**
         * A null csMeta or servicePayload becomes the Base64 form of an empty JSON object, so the
         * built params never hold null for these. An empty string passed in is kept as is.
         * productMeta stays nullable.
         */
        fun build() = NUIDeliverOoapEntitlementParams(
            stampToken = stampToken,
            checkDeliveryStatus = checkDeliveryStatus,
            csMeta = csMeta ?: JSONObject(emptyMap<String, String>()).base64EncodeStr(),
            servicePayload = servicePayload ?: JSONObject(emptyMap<String, String>()).base64EncodeStr(),
            productMeta = productMeta,
        )
    }
}
