package com.callalin.platform.ui.push

/**
 * A row of the push menu: its view order (1 ad push, 2 night push, 3 SMS, 4 email, 5 exact alarm
 * guide), its title and description, and its switch's state.
 */
data class NUIAdInformationItem(
    val adInformationViewOrder: Int,
    val title: String,
    val description: String,
    var isChecked: Boolean,
    var isEnabled: Boolean = true,
)
