package com.callalin.platform.ui.base

import android.app.Fragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.callalin.platform.ui.R
import com.callalin.platform.ui.common.NUIProgressBar
import com.callalin.platform.ui.interfaces.NUIProgressView

/**
 * A dialog that shows its pages ([NUIFragment]s) one over another under a title bar with back and
 * close buttons. Back pops a page; at the root page, back or close closes the dialog, and
 * [willCloseDialog] is told how and from which page.
 */
@Suppress("DEPRECATION")
abstract class NUINavigationDialogBase : NUIDialogBase(), NUIProgressView<NUIProgressBar> {

    enum class CloseEventSource {
        BACK_BUTTON,
        CLOSE_BUTTON,
        BACK_KEY
    }

    private var titleView: TextView? = null
    private var backButton: View? = null

    override val progressView: NUIProgressBar by lazy {
        NUIProgressBar(activity).apply { visibility = View.GONE }
    }

    /**
     * The first page; it is given the dialog's arguments.
     */
    abstract fun onCreateRootFragment(dialogArguments: Bundle?): NUIFragment

    /**
     * Called right before the dialog closes by a button or the back key.
     */
    open fun willCloseDialog(source: CloseEventSource, fragment: Fragment?) {}

    override fun createView(inflater: LayoutInflater, container: ViewGroup?): View {
        val view = inflater.inflate(R.layout.nui_navigation_dialog, container, false)
        titleView = view.findViewById(R.id.title)
        backButton = view.findViewById<View>(R.id.btnBack)?.apply {
            setOnSwallowClickListener { back(CloseEventSource.BACK_BUTTON) }
        }
        view.findViewById<View>(R.id.btnClose)?.setOnSwallowClickListener { close(CloseEventSource.CLOSE_BUTTON) }
        (view as ViewGroup).addView(progressView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (childFragmentManager.findFragmentById(R.id.fragmentContainer) == null) {
            navigate(onCreateRootFragment(arguments), false)
        }
    }

    /**
     * Shows the page; with addToBackStack, back returns to the page under it.
     */
    open fun navigate(fragment: Fragment, addToBackStack: Boolean = true) {
        val transaction = childFragmentManager.beginTransaction()
            .replace(R.id.fragmentContainer, fragment)
        if (addToBackStack) {
            transaction.addToBackStack(null)
        }
        transaction.commitAllowingStateLoss()
    }

    /**
     * Back from the current page, closing the dialog at the root page.
     */
    fun back() {
        back(CloseEventSource.BACK_BUTTON)
    }

    fun setBackButtonVisibility(visibility: Int) {
        backButton?.visibility = visibility
    }

    fun setNavigationTitle(title: CharSequence) {
        titleView?.text = title
    }

    override fun onBackPressed() {
        if (isShowingProgress()) {
            return
        }
        back(CloseEventSource.BACK_KEY)
    }

    private fun back(source: CloseEventSource) {
        if (childFragmentManager.backStackEntryCount > 0) {
            childFragmentManager.popBackStack()
        } else {
            close(source)
        }
    }

    private fun close(source: CloseEventSource) {
        willCloseDialog(source, childFragmentManager.findFragmentById(R.id.fragmentContainer))
        dismiss()
    }
}
