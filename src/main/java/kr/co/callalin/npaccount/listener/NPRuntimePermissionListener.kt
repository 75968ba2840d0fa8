package kr.co.callalin.npaccount.listener

/**
 * Told the result of a permission request: its code, the permissions asked for and each one's
 * grant result (PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED), in the same order.
 */
fun interface NPRuntimePermissionListener {
    fun onResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray)
}
