/*
 * Turns a JSON string into a vertical list of text lines. newInstance stores the string in the
 * arguments together with the theme, and createView parses it when the view is built, adding one
 * TextView for each top-level key.
 */
package kr.co.callalin.toy.android.ui.baseplate

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import com.callalin.platform.ui.base.NUIDialogBase

/**
 * The base plate's game info: each item of the game's information (a JSON object), one a line.
 */
class NPGameInfoDialog : NUIDialogBase() {
    companion object {
        private const val KEY_GAME_INFO = "gameInfo"

        fun newInstance(activity: Activity, gameInfoJson: String): NPGameInfoDialog = NPGameInfoDialog().apply {
            // The JSON stays a string in the arguments bundle and is parsed only when createView
            // runs.
            arguments = bundleOf("android:theme" to getToyDefaultTheme(activity), KEY_GAME_INFO to gameInfoJson)
        }
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup?): View = LinearLayout(activity).apply {
        orientation = LinearLayout.VERTICAL
        val info = NXPJsonUtil.fromJsonString(arguments.getString(KEY_GAME_INFO))
        // A primitive prints bare through asString, so a string shows without quotes; an object,
        // array or null prints as JSON text. For example, {"name":"x","tags":[1]} gives "name: x"
        // and "tags: [1]". A null parse adds nothing and leaves the layout empty.
        info?.entrySet()?.forEach { (name, value) -> addView(TextView(activity).apply { text = "$name: ${if (value.isJsonPrimitive) value.asString else value}" }) }
    }
}
