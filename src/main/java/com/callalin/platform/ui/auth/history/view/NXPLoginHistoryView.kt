/*
 * Inflates its bound layout straight into itself and exposes the binding; content views are
 * swapped into the content frame, and progress visibility is set directly.
 */
package com.callalin.platform.ui.auth.history.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.callalin.platform.ui.databinding.NxpLoginHistoryViewBinding

/**
 * The login history dialog's frame: title, buttons and progress around one content view.
 */
class NXPLoginHistoryView(context: Context) : FrameLayout(context) {
    val binding: NxpLoginHistoryViewBinding = NxpLoginHistoryViewBinding.inflate(LayoutInflater.from(context), this, true)

    fun replaceContentView(view: View) {
        binding.flContent.removeAllViews()
        // The view passed in must have no parent, or addView throws.
        binding.flContent.addView(view)
    }

    fun setProgressVisibility(visibility: Int) {
        binding.pbProgress.visibility = visibility
    }
}
