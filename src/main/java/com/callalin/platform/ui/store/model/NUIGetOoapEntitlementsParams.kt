package com.callalin.platform.ui.store.model

/**
 * OOAP 권한 정보 요청 파라미터
 *
 * @property npToken NPToken
 * @property filterMarket 상점별 필터 설정.
 *
 * Builder(filterMarket = false)로 데이터 구성
 */
data class NUIGetOoapEntitlementsParams internal constructor(
    val npToken: String,
    val filterMarket: Boolean = false,
) {
    /**
     * Unlike the delivery params, every property is printed here, npToken included.
     */
    override fun toString(): String {
        return listOf(
            NUIGetOoapEntitlementsParams::npToken,
            NUIGetOoapEntitlementsParams::filterMarket
        ).joinToString(
            prefix = "${NUIGetOoapEntitlementsParams::class.simpleName}(",
            postfix = ")",
            separator = ", "
        ) {
            "${it.name}=${it.get(this)}"
        }
    }

    /**
     * Builder 클래스.
     *
     * @constructor Builder(filterMarket = false)
     */
    class Builder(
        private val filterMarket: Boolean = false
    ) {
        /**
         * npToken is always built as an empty string. The builder only takes filterMarket.
         */
        fun build() = NUIGetOoapEntitlementsParams(
            npToken = "",
            filterMarket = filterMarket,
        )
    }
}
