package standin

import java.util.concurrent.ConcurrentHashMap

/**
 * The event keys part of the stand-in server: for each service, its marketing tools and, for each
 * event title, the key each tool logs it under.
 */
class EventKeysStandIn {
    /**
     * The marketing tools of each service id. The example's service has NXLog only: Firebase Analytics
     * needs the libraries' resources under Robolectric, which the build does not link yet.
     */
    val marketingTools: MutableMap<String, List<String>> = ConcurrentHashMap(mapOf("3001" to listOf("nxlog")))

    /** for each service id, each event title's key per tool ("fAKey", "nxLogKey") */
    val eventKeys: MutableMap<String, MutableMap<String, Map<String, String>>> = ConcurrentHashMap(
        mapOf(
            "3001" to ConcurrentHashMap(
                mapOf(
                    "AppLaunch" to mapOf("fAKey" to "app_open", "nxLogKey" to "AppLaunch"),
                    "LevelUp" to mapOf("fAKey" to "level_up", "nxLogKey" to "LevelUp"),
                    "PURCHASE" to mapOf("fAKey" to "purchase", "nxLogKey" to "Purchase"),
                    "1stPurchase" to mapOf("fAKey" to "first_purchase", "nxLogKey" to "FirstPurchase")
                )
            )
        )
    )

    /**
     * The Bolt answer for [serviceId]: a service the server does not know has no tools and no keys.
     */
    fun answer(serviceId: String): Map<String, Any> = mapOf(
        "errorCode" to 0,
        "result" to mapOf(
            "marketingTool" to marketingTools[serviceId].orEmpty(),
            "eventKeys" to eventKeys[serviceId].orEmpty().map { (title, keys) -> keys + ("eventTitle" to title) }
        )
    )
}
