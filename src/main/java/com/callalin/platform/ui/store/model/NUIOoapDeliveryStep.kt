package com.callalin.platform.ui.store.model

/**
 * OOAP 지급 단계
 *
 */
enum class NUIOoapDeliveryStep {
    /**
     * 요청
     */
    Requested,

    /**
     * 성공
     */
    Confirmed,

}
