package com.callalin.platform.ui.listener

/**
 * The two answers of a confirm alert.
 */
interface NUIAlertDialogCallback {
    fun onClickPositiveButton()
    fun onClickNegativeButton()
}
