package com.callalin.platform.ui.store.model

/**
 * Subscription의 결제 형태
 *
 */
@Suppress("unused")
enum class NUIPaymentMode {

    /**
     * 기간별 결제
     *
     */
    PayAsYouGo,

    /**
     * 선불 결제
     *
     */
    PayUpFront,

    /**
     * 무료 체험판
     *
     */
    FreeTrial
}
