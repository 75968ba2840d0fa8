package standin

import java.util.concurrent.ConcurrentHashMap

/**
 * The event keys part of the stand-in server: for each service, its marketing tools and, for each
 * event title, the key each tool logs it under.
 */
class EventKeysStandIn {
    /** the marketing tools of each service id */
    val marketingTools: MutableMap<String, List<String>> = ConcurrentHashMap(mapOf("3001" to listOf("firebase", "nxlog")))

    /** for each service id, each event title's key per tool ("fAKey", "nxLogKey") */
    val eventKeys: MutableMap<String, MutableMap<String, Map<String, String>>> = ConcurrentHashMap()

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
