package kr.co.callalin.npaccount.listener

import com.callalin.platform.stat.NXPAnalyticsListener

/**
 * The game's listener of an analytics call: the analytics layer's listener under the game's name.
 */
interface NPAnalyticsListener : NXPAnalyticsListener
