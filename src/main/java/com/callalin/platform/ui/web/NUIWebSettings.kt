package com.callalin.platform.ui.web

import android.graphics.Rect

/**
 * How an in-app web view sits in the activity: its margins in pixels and the fragment tag it is
 * added under.
 */
data class NUIWebSettings(
    val margins: Rect = Rect(0, 0, 0, 0),
    val tag: String = "DefaultWeb"
)
