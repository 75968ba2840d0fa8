/*
 * Holds the localized text of one consent popup: its title, body and the labels of its buttons.
 */
package com.callalin.core_ktx.core.networking.rpcs.inface.userconsent.model

data class NXPConsentPopupContentsInfo(
    val language: String,
    val title: String,
    val contents: String,
    val single_button_name: String,
    val confirm_button_name: String,
    val cancel_button_name: String
)
