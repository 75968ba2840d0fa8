package com.callalin.core.requestpostman.constants

/**
 * Error codes the SDK gives back to the game; 0 is success.
 */
enum class NXToyErrorCode(val code: Int) {
    SUCCESS(0),
    TOY_SDK_INTERNAL_LOGIC_ERROR(90001),
    TOYSERVER_AUTH_NOT_VALID(90002),
    INVALID_NPSN(90003),
    UNSUPPORTED(90004),
    CODE_ID_FOR_VENDOR_FAIL_INFO(90005),
    CODE_ID_FOR_VENDOR_EXCEPTION(90006),
    CODE_ID_FOR_VENDOR_CANCEL(90007);

    val value: Int
        get() = code
}
