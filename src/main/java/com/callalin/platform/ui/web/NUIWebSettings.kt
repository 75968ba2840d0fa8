package com.callalin.platform.ui.web

import android.graphics.Rect

/**
 * How an in-app web view sits in the activity: its margins in pixels and the fragment tag it is
 * added under.
 */
data class NUIWebSettings(
    var margins: Rect = Rect(0, 0, 0, 0),
    var tag: String = "DefaultWeb"
)
