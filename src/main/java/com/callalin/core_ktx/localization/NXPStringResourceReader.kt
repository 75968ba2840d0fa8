/*
 * Declares string lookups by resource id, using the current locale or a given locale code.
 */
package com.callalin.core_ktx.localization

import androidx.annotation.StringRes

interface NXPStringResourceReader {
    fun getString(@StringRes  resourceId : Int) : String
    fun getString(@StringRes resourceId: Int, locale: String) : String
}
