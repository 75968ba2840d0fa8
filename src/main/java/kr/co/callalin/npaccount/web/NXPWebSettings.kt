package kr.co.callalin.npaccount.web

/**
 * The engine bridge's name for an in-app web's settings (its margins and tag).
 */
typealias NXPWebSettings = com.callalin.platform.ui.web.NUIWebSettings
