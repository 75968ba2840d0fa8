package com.callalin.core_ktx.core.android

import android.content.Context

/**
 * Gives the contexts of the running application.
 */
interface NXPContextInterface {
    val baseContext: Context?
    val applicationContext: Context?
}
