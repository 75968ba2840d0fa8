package com.callalin.platform.ui.util

import android.content.Context
import com.callalin.core.requestpostman.constants.NXToyLoginType
import com.callalin.platform.ui.auth.util.getUserNameAsLoginTypeText

/**
 * Texts the SDK's layouts and screens bind.
 */
object NUIBindingAdapter {

    /**
     * "Signed in with <provider> (<name>)" for the login type, in the SDK's language.
     */
    @JvmStatic
    fun getLoginTypeFormatText(context: Context, loginType: Int, name: String?): String {
        return getUserNameAsLoginTypeText(context, NXToyLoginType.convertIntLoginTypeToEnumLoginType(loginType), name)
    }
}
