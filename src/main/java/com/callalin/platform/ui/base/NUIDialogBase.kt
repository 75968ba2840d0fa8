package com.callalin.platform.ui.base

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.callalin.platform.ui.R
import com.callalin.platform.ui.common.NUIDialogFragment

/**
 * Base of the SDK's dialogs. The theme comes from the "android:theme" argument; the content from
 * [createView]; [activityCreated] runs once the view is in the dialog; back goes to
 * [onBackPressed], which closes the dialog unless a subclass says otherwise.
 */
@Suppress("DEPRECATION")
abstract class NUIDialogBase : NUIDialogFragment() {

    /**
     * Set when the dialog is attached, so it is there from onCreate on.
     */
    protected lateinit var applicationContext: Context

    override fun onAttach(context: Context) {
        super.onAttach(context)
        applicationContext = context.applicationContext
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val theme = arguments?.getInt("android:theme", 0) ?: 0
        setStyle(STYLE_NORMAL, if (theme != 0) theme else R.style.ToyDialogTheme)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return object : Dialog(activity, theme) {
            @Deprecated("Deprecated in Java")
            override fun onBackPressed() {
                this@NUIDialogBase.onBackPressed()
            }
        }
    }

    /**
     * The dialog's content, or null when the subclass fills the dialog itself.
     */
    open fun createView(inflater: LayoutInflater, container: ViewGroup?): View? = null

    /**
     * Runs after the content view is in the dialog.
     */
    open fun activityCreated() {}

    open fun onBackPressed() {
        dismiss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return createView(inflater, container)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        activityCreated()
    }

    companion object {
        /**
         * The full-screen theme over a full-screen activity, so the game's bars stay hidden;
         * otherwise the windowed one.
         */
        @JvmStatic
        fun getToyDefaultTheme(activity: Activity): Int {
            val flags = activity.window?.attributes?.flags ?: 0
            return if (flags and WindowManager.LayoutParams.FLAG_FULLSCREEN != 0) {
                R.style.ToyDialogThemeFullScreen
            } else {
                R.style.ToyDialogTheme
            }
        }
    }
}
