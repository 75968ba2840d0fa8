/*
 * Application subclass that forwards attachBaseContext and onCreate to NXPApplicationManager, each
 * after the superclass call.
 */
package com.callalin.core_ktx.core.android

import android.app.Application
import android.content.Context

class NXPToyApplication : Application() {
    protected override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        NXPApplicationManager.onAttachBaseContext(this, base)
    }

    override fun onCreate() {
        super.onCreate()
        NXPApplicationManager.onCreate(this)
    }
}
