/*
 * Answers the operate and promotion paths that contains() accepts, from the maps and lists kept
 * here, which other code may change, and from the npsn the owning server gives a token. answer()
 * first splits the query into key/value pairs, then serves event builder pages from eventPages,
 * the promotion pages and the notice pages as HTML with no token needed. Every other path needs an
 * auth-token header that npsnOf knows, else 401 with code 205001. It then gives base plate groups,
 * promotion or banner titles as JSON, consent popup contents, and a user's consent answer; the
 * path's guid segment must be the signed-in npsn, and a POST records 1 for agreed or 2 for not,
 * with the time, under "npsn/placement".
 */
package standin

import org.json.JSONObject
import java.time.Instant
import java.util.concurrent.ConcurrentHashMap

/**
 * Stand-in for the platform's operate and promotion endpoints (consent popups and the users'
 * answers, ...), held by [PlatformStandInServer] and answering from what it keeps and was sent.
 */
class OperateStandIn(private val server: PlatformStandInServer) {

    class Reply(val status: Int, val body: String, val html: Boolean = false)

    /** the title of each consent popup placement the server knows */
    val consentPopups: MutableMap<String, String> = ConcurrentHashMap(mapOf("event_reward" to "Event reward notifications"))

    /** each user's answer (agreement_status, agreed_at) by "npsn/placement" */
    val consents: MutableMap<String, Pair<Int, String>> = ConcurrentHashMap()

    /** the titles of the game's notices, the latest last */
    val notices: MutableList<String> = java.util.concurrent.CopyOnWriteArrayList(listOf("Server maintenance on Thursday"))

    /**
     * The link options each event builder page ("projectId/placementSlug") hands to openLink when
     * its button is tapped.
     */
    val eventPages: MutableMap<String, String> = ConcurrentHashMap(
        mapOf("12/spring" to JSONObject(mapOf("linkType" to 3, "meta" to "{\"reward\":\"100 gems\"}", "pid" to "spring_pack")).toString())
    )

    private val eventPagePath = Regex("^/(\\d+)/[^/]+/([^/]+)$")

    /** the titles of the promotions of each outbound key, and of the banners of each banner type */
    val promotions: MutableMap<String, List<String>> = ConcurrentHashMap(mapOf("lobby" to listOf("Spring sale", "Welcome pack")))
    val banners: MutableMap<String, List<String>> = ConcurrentHashMap(mapOf("1" to listOf("New season")))

    /** the game's information, which the base plate's game info shows */
    val gameInfo: MutableMap<String, Any> = ConcurrentHashMap(mapOf("name" to "Example Game", "rating" to "ALL", "developer" to "Example Studio"))

    /** each base plate group's title and recipes (type, title, meta) */
    val plates: MutableMap<String, Pair<String, List<Map<String, Any>>>> = ConcurrentHashMap(
        mapOf(
            "1" to ("Menu" to listOf(
                mapOf("type" to "NOTICE", "title" to "Notices", "meta" to emptyMap<String, Any>()),
                mapOf("type" to "GO_URL_WEB_VIEW", "title" to "Guide", "meta" to mapOf("url" to "https://game.example/guide", "icon_type" to "GAME_GUIDE")),
                mapOf("type" to "ACCOUNT_UNREGISTER_KR", "title" to "Delete account", "meta" to emptyMap<String, Any>()),
                mapOf("type" to "CONSENT_POPUP", "title" to "Consents", "meta" to mapOf("items" to emptyList<Any>()))
            )),
            "2" to ("Settings" to listOf(
                mapOf("type" to "GAME_RATING", "title" to "Game info", "meta" to mapOf("game_rating_type" to "RATING_ALL")),
                mapOf("type" to "MY_ACCOUNT", "title" to "My account", "meta" to emptyMap<String, Any>()),
                mapOf("type" to "TERMS", "title" to "Terms", "meta" to emptyMap<String, Any>())
            ))
        )
    )

    private val promotionPages = setOf("/promotion", "/banner", "/ending-banner", "/today", "/item-probability")

    operator fun contains(path: String) =
        path.startsWith("/contents/consent-popup/") || path.startsWith("/user-meta/consent-popup/") || path.startsWith("/batch-notice") ||
            eventPagePath.matches(path) || path in promotionPages || path.startsWith("/promotion/") ||
            path.startsWith("/base-plate/")

    private fun page(title: String, values: Map<String, String>, lines: List<String>) = Reply(
        200, "<html><body><h1>$title</h1><p>${values.entries.joinToString("<br>")}</p><ul>${lines.joinToString("") { "<li>$it</li>" }}</ul></body></html>", html = true
    )

    fun answer(request: PlatformStandInServer.Received, query: String?): Reply {
        val values = query.orEmpty().split('&').filter { it.contains('=') }.associate { it.substringBefore('=') to it.substringAfter('=') }
        eventPagePath.find(request.path)?.let { match ->
            val options = eventPages["${match.groupValues[1]}/${match.groupValues[2]}"]
                ?: return Reply(404, "no event page ${request.path}")
            return Reply(200, """<html><body><script>Neon.getUserInfo('onUserInfo');</script>
                <button onclick='Neon.openLink(${JSONObject.quote(options)}, "onLink")'>Get</button></body></html>""", html = true)
        }
        when (request.path) {
            "/promotion" -> return page("Promotions", values, promotions[values["outboundKey"]].orEmpty())
            "/banner" -> return page("Banners", values, banners[values["bannerType"]].orEmpty())
            "/ending-banner", "/today", "/item-probability" -> return page(request.path.removePrefix("/"), values, emptyList())
        }
        if (request.path == "/batch-notice") return page("Notice", values, notices.takeLast(1))
        if (request.path == "/batch-notice/list") return page("Notices", values, notices)
        val npsn = server.npsnOf(request.headers["auth-token"].orEmpty())
            ?: return Reply(401, JSONObject(mapOf("code" to 205001, "message" to "auth token refused")).toString())
        val path = request.path.split('/')
        return when {
            request.path.startsWith("/base-plate/") -> plates[request.path.removePrefix("/base-plate/")]
                ?.let { (title, recipes) -> Reply(200, JSONObject(mapOf("result" to mapOf("title" to title, "recipes" to recipes))).toString()) }
                ?: Reply(404, JSONObject(mapOf("code" to 404001, "message" to "no plate group ${request.path.removePrefix("/base-plate/")}")).toString())
            request.path.startsWith("/promotion/") -> {
                val titles = if (request.path == "/promotion/banners") banners[values["bannerType"]] else promotions[values["outboundKey"]]
                Reply(200, JSONObject(mapOf("result" to titles.orEmpty().map { mapOf("title" to it) })).toString())
            }
            request.path.startsWith("/contents/consent-popup/") -> consentPopup(npsn, path[path.indexOf("placement-code") + 1], values)
            path[path.indexOf("guid") + 1] != npsn -> Reply(403, JSONObject(mapOf("code" to 403, "message" to "not the signed-in user")).toString())
            request.method == "POST" -> {
                val placement = request.json.optString("placement_code")
                consents["$npsn/$placement"] = (if (request.json.optBoolean("is_agreed")) 1 else 2) to Instant.now().toString()
                consent(npsn, placement)
            }
            else -> consent(npsn, values["placement-code"].orEmpty())
        }
    }

    private fun consentState(npsn: String, placement: String): Map<String, Any> =
        consents["$npsn/$placement"]?.let { mapOf("agreement_status" to it.first, "agreed_at" to it.second) } ?: mapOf("agreement_status" to 0)

    private fun consent(npsn: String, placement: String): Reply =
        if (placement !in consentPopups) Reply(404, JSONObject(mapOf("code" to 404, "message" to "unknown placement $placement")).toString())
        else Reply(200, JSONObject(mapOf("result" to consentState(npsn, placement))).toString())

    private fun consentPopup(npsn: String, placement: String, values: Map<String, String>): Reply {
        val title = consentPopups[placement]
            ?: return Reply(404, JSONObject(mapOf("code" to 404, "message" to "unknown placement $placement")).toString())
        val contents = mapOf(
            "language" to values["locale"].orEmpty(), "title" to title, "contents" to "Do you agree to $title?",
            "single_button_name" to "OK", "confirm_button_name" to "Agree", "cancel_button_name" to "Disagree"
        )
        val result = mapOf("placement_code" to placement, "button_type" to "2", "contents_info" to contents) + consentState(npsn, placement)
        return Reply(200, JSONObject(mapOf("result" to result)).toString())
    }
}
