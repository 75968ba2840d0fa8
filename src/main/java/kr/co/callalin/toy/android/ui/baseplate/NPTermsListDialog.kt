/*
 * Shows a title followed by one line for each term title. The title arrives through newInstance's
 * arguments and the terms through setTermsList, and createView reads both when it builds the view.
 * setTermsList must therefore run before the view exists, because later calls don't change the
 * lines already shown.
 */
package kr.co.callalin.toy.android.ui.baseplate

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import com.callalin.core.session.model.NXToyTerm
import com.callalin.platform.ui.base.NUIDialogBase

/**
 * The base plate's terms: its title, then the title of each term of service, one a line.
 */
class NPTermsListDialog : NUIDialogBase() {
    companion object {
        private const val KEY_TITLE = "title"

        fun newInstance(activity: Activity, title: String): NPTermsListDialog = NPTermsListDialog().apply {
            arguments = bundleOf("android:theme" to getToyDefaultTheme(activity), KEY_TITLE to title)
        }
    }

    /**
     * Held only in memory, not in the arguments; it stays empty until setTermsList is called.
     */
    private var termsList: List<NXToyTerm> = emptyList()

    fun setTermsList(termsList: List<NXToyTerm>) {
        this.termsList = termsList
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup?): View = LinearLayout(activity).apply {
        orientation = LinearLayout.VERTICAL
        (listOf(arguments.getString(KEY_TITLE)) + termsList.map { it.title }).forEach { addView(TextView(activity).apply { text = it }) }
    }
}
