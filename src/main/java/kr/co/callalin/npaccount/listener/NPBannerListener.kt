package kr.co.callalin.npaccount.listener

import com.callalin.platform.ui.legacy.compatible.NUILegacyCloseListener

/**
 * Told that the banner page the game opened was closed.
 */
fun interface NPBannerListener : NUILegacyCloseListener
