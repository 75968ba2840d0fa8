package com.callalin.datasdk

/**
 * What the game tells the SDK about itself at initialize. regionDomain, when set, is the URL logs
 * are posted to, and customConfig holds settings such as "offlineMode"; the other fields go into
 * every log header, as info() gives them.
 */
class NXDGameClientInfo {
    var serviceId: String? = null
    var mid: String? = null
    var regionDomain: String? = null
    var customConfig: Map<String, Any>? = null
    var appLocale: String? = null
    var toyVersion: String? = null
    var currGameState: String? = null

    /**
     * Only the fields that are set, so a null appLocale keeps the device locale in the header.
     */
    fun info(): Map<String, Any?> {
        return mapOf(
            "serviceid" to serviceId,
            "mid" to mid,
            "applocale" to appLocale,
            "toyversion" to toyVersion,
            "currgamestate" to currGameState
        ).filterValues { it != null }
    }
}
