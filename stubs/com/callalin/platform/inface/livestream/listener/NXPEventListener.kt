package com.callalin.platform.inface.livestream.listener

/**
 * Told each event of a subscribed stream: its name and body (part of the livestream stand-in).
 */
fun interface NXPEventListener {
    fun onEvent(eventName: String, body: String)
}

/**
 * Told each event of an SDK target stream: the SDK's name and the body (part of the livestream
 * stand-in).
 */
fun interface NXPSdkTargetListener {
    fun onEvent(sdkName: String, body: String)
}
