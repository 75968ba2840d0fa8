package kr.co.callalin.npaccount.listener

import com.callalin.platform.ui.legacy.compatible.NUILegacyCloseListener

/**
 * Told that a screen the game opened was closed: the UI layer's legacy close listener under the
 * game's name.
 */
fun interface NPCloseListener : NUILegacyCloseListener
