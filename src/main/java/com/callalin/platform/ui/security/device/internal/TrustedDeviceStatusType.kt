package com.callalin.platform.ui.security.device.internal

/**
 * This device's trusted-device state, by the status number the server gives.
 */
enum class TrustedDeviceStatusType(val value: Int) {
    REGISTERED(1),
    NOT_REGISTERED_DEVICE(2),
    NOT_REGISTERED_ANY_DEVICE(3),
    CAN_NOT_REGISTER_ANYMORE(4);

    companion object {
        /** the type of [status], null for a number it does not know */
        fun from(status: Int): TrustedDeviceStatusType? = values().firstOrNull { it.value == status }
    }
}

/**
 * A status as fetched for the session token [npToken].
 */
data class TrustedDeviceStatus(val type: TrustedDeviceStatusType, val npToken: String)
