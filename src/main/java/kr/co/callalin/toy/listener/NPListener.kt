package kr.co.callalin.toy.listener

import com.callalin.platform.ui.legacy.compatible.NUILegacyListener

/**
 * Told the result of a call the game made (errorCode 0 is success): the UI layer's legacy listener
 * under the game's name.
 */
fun interface NPListener : NUILegacyListener
