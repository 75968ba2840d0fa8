package kr.co.callalin.npaccount.listener

import com.callalin.platform.ui.legacy.compatible.NUILegacyCloseListener

/**
 * Told that the ending banner page the game opened was closed.
 */
fun interface NPEndingBannerListener : NUILegacyCloseListener
