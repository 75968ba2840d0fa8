package kr.co.callalin.npaccount.auth.result

import com.callalin.core.requestpostman.result.NXToyResult

/**
 * A permission request's result in one object for an engine's listener: its code, the
 * permissions asked for and each one's grant result, in the same order.
 */
class NXToyRuntimePermissionResultExt : NXToyResult() {
    @JvmField
    val result = ResultSet()

    class ResultSet {
        @JvmField
        var requestCode: Int = 0
        @JvmField
        var permissions: Array<String> = emptyArray()
        @JvmField
        var grantResults: IntArray = IntArray(0)
    }
}
