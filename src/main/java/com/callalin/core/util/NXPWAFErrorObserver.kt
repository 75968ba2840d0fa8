package com.callalin.core.util

/**
 * Told the code of each WAF (web application firewall) error a request gets.
 */
fun interface NXPWAFErrorObserver {
    fun onWAFError(wafCode: Int)
}
