/*
 * Shows the base plate's account dialog as four lines: title, login type, display name and NPA
 * code. newInstance stores these values, together with a default theme taken from the activity, in
 * the arguments bundle. createView reads them back in a fixed order and adds one TextView per key
 * to a vertical LinearLayout.
 */
package com.callalin.platform.ui.plate.view

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import com.callalin.platform.ui.base.NUIDialogBase

/**
 * The base plate's account: its title, then the signed-in account's login type, name and NPA code.
 */
class NPUserInfoDialog : NUIDialogBase() {
    companion object {
        fun newInstance(activity: Activity, title: String, loginType: Int, displayName: String?, npaCode: String?): NPUserInfoDialog = NPUserInfoDialog().apply {
            arguments = bundleOf("android:theme" to getToyDefaultTheme(activity), "title" to title, "loginType" to loginType, "displayName" to displayName, "npaCode" to npaCode)
        }
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup?): View = LinearLayout(activity).apply {
        orientation = LinearLayout.VERTICAL
        // A null displayName or npaCode shows as an empty line, and loginType shows as its number.
        listOf("title", "loginType", "displayName", "npaCode").forEach { key -> addView(TextView(activity).apply { text = arguments.get(key)?.toString().orEmpty() }) }
    }
}
