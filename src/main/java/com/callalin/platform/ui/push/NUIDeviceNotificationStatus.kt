package com.callalin.platform.ui.push

enum class NUIDeviceNotificationStatus(rawValue: Int) {

    /**
     *  알 수 없음
     */
    Unknown(-1),

    /**
     * 인증 거부
     */
    Denied(1),

    /**
     * 인증
     */
    Authorized(2);

    /**
     * Holds the raw value: Unknown -1, Denied 1, Authorized 2.
     */
    val code: Int

    init {
        code = rawValue
    }

}
