package com.callalin.platform.ui.interfaces

import android.view.View

/**
 * A screen that covers itself with a progress view while it waits.
 */
interface NUIProgressView<T : View> {
    val progressView: T

    fun isShowingProgress(): Boolean {
        return progressView.visibility == View.VISIBLE
    }

    fun showProgress() {
        progressView.visibility = View.VISIBLE
    }

    fun hideProgress() {
        progressView.visibility = View.GONE
    }
}
