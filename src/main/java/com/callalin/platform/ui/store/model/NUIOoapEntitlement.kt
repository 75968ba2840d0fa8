package com.callalin.platform.ui.store.model

/**
 * OOAP 권한 정보
 *
 * @property stampId[String] stamp 아이디
 *
 */
data class NUIOoapEntitlement internal constructor(
    val stampId: String = "",
    val stampToken: String = "",
    val products: List<NUIPurchaseProduct> = emptyList(),
)
