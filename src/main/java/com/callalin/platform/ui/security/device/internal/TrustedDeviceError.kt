/*
 * Pairs each trusted-device failure with a numeric code for callers and a string resource for the
 * user-facing text.
 */
package com.callalin.platform.ui.security.device.internal

import android.content.Context
import com.callalin.platform.ui.R

/**
 * The trusted-device errors found on this side, with their codes and messages.
 */
enum class TrustedDeviceError(val code: Int, private val messageId: Int) {
    NEED_TO_LOGIN(202602, R.string.nui_trusted_device_need_to_login),
    GUEST_UNSUPPORTED(202603, R.string.nui_trusted_device_guest_unsupported),
    CAN_NOT_REGISTER_ANYMORE(202604, R.string.nui_trusted_device_can_not_register_anymore),
    INTERNAL_ERROR(202605, R.string.nui_trusted_device_internal_error);

    /**
     * Resolves the text through the given context's resources on each call, so it follows that
     * context's locale.
     */
    fun getMessage(context: Context): String = context.getString(messageId)
}
