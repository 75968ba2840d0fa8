package com.callalin.platform.ui.auth.terms.viewmodel

/**
 * Told when a terms item is checked or unchecked; HIGH listeners (rows, child terms) are told
 * before LOW ones (the view model), so the view model validates what they already updated.
 */
interface NUITermsCheckedChangeListener {
    enum class Priority { HIGH, LOW }

    fun onCheckedChanged(item: NUITermsRecyclerItem, isChecked: Boolean)
}
