package kr.co.callalin.npaccount.listener

import com.callalin.platform.ui.legacy.compatible.NUILegacyCloseListener

/**
 * Told that the today page the game opened was closed.
 */
fun interface NPTodayListener : NUILegacyCloseListener
