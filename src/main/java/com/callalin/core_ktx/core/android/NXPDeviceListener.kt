package com.callalin.core_ktx.core.android

/**
 * The result of an app set id query.
 */
interface NXPDeviceListener {
    fun onSuccessGetAppSetId(scope: Int, id: String)

    fun onFailureGetAppSetId(errorCode: Int, errorMessage: String)
}
