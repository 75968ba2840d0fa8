// Stand-in for Samsung's In-App Purchase SDK (com.samsung.android.sdk.iap.lib), which no registry serves:
// only the members the store calls.
package com.samsung.android.sdk.iap.lib.constants

object HelperConstants {
    const val HELPER_VERSION = "stand-in"
}

object HelperDefine {
    enum class OperationMode { OPERATION_MODE_PRODUCTION, OPERATION_MODE_TEST }
}
