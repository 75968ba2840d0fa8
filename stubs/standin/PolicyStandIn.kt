package standin

import org.json.JSONObject
import java.util.Calendar
import java.util.concurrent.ConcurrentHashMap

/**
 * Stand-in for the policy servers (the policy list, the contact, funds settlement and push
 * policies, and Bolt's open API and funds settlement endpoints): it answers each signed-in account
 * (npsn) from what that account set.
 */
class PolicyStandIn {

    companion object {
        /** the policy endpoints of the legacy postman, whose body carries the npToken */
        val paths = setOf("getPolicyList", "getEmailPolicy", "putEmailPolicy", "deleteEmailPolicy", "getPhoneNumberPolicy",
            "putPhoneNumberPolicy", "deletePhoneNumberPolicy", "getFundsSettlementPolicy", "putFundsSettlementPolicy",
            "getPushPolicy", "setPushPolicy").map { "/sdk/$it.nx" }.toSet()

        /** the policy endpoints of Bolt */
        val boltPaths = setOf("/toy/sdk/getNexonOpenApiPolicy", "/toy/sdk/setNexonOpenApiPolicy", "/toy/sdk/putFundsSettlementPolicy")

        private val titles = mapOf(1 to "Ad text messages", 2 to "Ad emails", 3 to "Funds settlement", 4 to "Ad push notifications", 5 to "Night-time ad push notifications", 6 to "Open API")
    }

    /** the terms (termID, title) each policy type is linked to; none by default */
    val policyTerms: MutableMap<Int, List<Map<String, Any>>> = ConcurrentHashMap()

    /** the status (1 on, 2 off) each account set for each policy type; 0 when never set */
    val statuses: MutableMap<String, MutableMap<Int, Int>> = ConcurrentHashMap()

    /** the subscribed email address and phone number of each account */
    val emails: MutableMap<String, String> = ConcurrentHashMap()
    val phoneNumbers: MutableMap<String, String> = ConcurrentHashMap()

    /** the push policies each account set, and the products each bought under funds settlement */
    val pushPolicies: MutableMap<String, JSONObject> = ConcurrentHashMap()
    val purchases: MutableMap<String, MutableList<String>> = ConcurrentHashMap()

    private fun status(npsn: String, type: Int) = statuses[npsn]?.get(type) ?: 0

    private fun setStatus(npsn: String, type: Int, on: Boolean) {
        statuses.getOrPut(npsn) { ConcurrentHashMap() }[type] = if (on) 1 else 2
    }

    private fun policy(npsn: String, type: Int) = mapOf(
        "type" to type, "status" to status(npsn, type), "title" to titles.getValue(type),
        "termsList" to policyTerms[type].orEmpty(), "agreeToast" to 0, "disagreeToast" to 0
    )

    /**
     * A contact policy's answer: [subscribed] keeps (or drops) [value] as the account's own.
     */
    private fun contact(npsn: String, type: Int, kept: MutableMap<String, String>, value: String, subscribed: Boolean?): Map<String, Any> {
        if (subscribed != null) {
            if (value.isEmpty()) return mapOf("errorCode" to 90018, "errorText" to "no address given")
            if (subscribed) kept[npsn] = value else kept.remove(npsn)
            setStatus(npsn, type, subscribed)
        }
        return mapOf("errorCode" to 0, "result" to mapOf("isSubscription" to if (kept[npsn] == value) 1 else 0, "policy" to policy(npsn, type)))
    }

    /**
     * Japan (MCC 440, 441) asks an account for its age (status 2) until it passes the check, then
     * only to confirm items (status 1); elsewhere there is no policy (status 0).
     */
    private fun fundsSettlement(npsn: String, mcc: Int) =
        policy(npsn, 3).plus("status" to if (mcc !in setOf(440, 441)) 0 else if (status(npsn, 3) == 1) 1 else 2)

    /**
     * The answer to [path] for [npsn] (null when the token is not known) and the request's [body].
     */
    fun answer(path: String, npsn: String?, body: JSONObject): Map<String, Any> {
        npsn ?: return mapOf("errorCode" to 2001, "errorText" to "invalid token")
        val method = path.removePrefix("/sdk/").takeWhile { it.isLowerCase() }
        return when (path.removePrefix("/sdk/").removePrefix(method).removeSuffix(".nx")) {
            "PolicyList" -> mapOf("errorCode" to 0, "result" to mapOf("policyList" to listOf(1, 2, 4, 5, 6).map { policy(npsn, it) }))
            "EmailPolicy" -> contact(npsn, 2, emails, body.optString("emailAddress"), mapOf("put" to true, "delete" to false)[method])
            "PhoneNumberPolicy" -> contact(npsn, 1, phoneNumbers, body.optString("phoneNumber"), mapOf("put" to true, "delete" to false)[method])
            "FundsSettlementPolicy" -> {
                if (method == "put") purchases.getOrPut(npsn) { mutableListOf() }.add(body.optString("productId"))
                mapOf("errorCode" to 0, "result" to mapOf("policy" to fundsSettlement(npsn, body.optInt("mcc"))))
            }
            "PushPolicy" -> {
                if (method == "set") {
                    val policies = body.getJSONObject("policies").also { pushPolicies[npsn] = it }
                    policies.optJSONObject("adPolicy")?.let { setStatus(npsn, 4, it.optBoolean("enable")) }
                    policies.optJSONObject("nightPolicy")?.let { setStatus(npsn, 5, it.optBoolean("enable")) }
                }
                pushPolicies[npsn]?.let { mapOf("errorCode" to 0, "result" to it) }
                    ?: mapOf("errorCode" to 90102, "errorText" to "the user has no push policies registered")
            }
            else -> mapOf("errorCode" to 404, "errorText" to "unknown policy endpoint $path")
        }
    }

    /**
     * Bolt's answer to [path] for the signed-in [npsn]: the open API state (1 on, 2 off), or the
     * funds settlement's age check of a birth year and month (18 and older pass).
     */
    fun bolt(path: String, npsn: String, body: JSONObject): Map<String, Any> = when (path) {
        "/toy/sdk/setNexonOpenApiPolicy" -> setStatus(npsn, 6, body.optInt("state") == 1).let { bolt("/toy/sdk/getNexonOpenApiPolicy", npsn, body) }
        "/toy/sdk/getNexonOpenApiPolicy" -> mapOf("errorCode" to 0, "result" to mapOf("state" to (status(npsn, 6).takeIf { it != 0 } ?: 2)))
        else -> {
            val birthYear = body.optString("birth").take(4).toIntOrNull() ?: 0
            val adult = Calendar.getInstance().get(Calendar.YEAR) - birthYear > 18
            if (adult) setStatus(npsn, 3, true)
            mapOf("errorCode" to 0, "result" to mapOf("isSubscription" to if (adult) 1 else 2))
        }
    }
}
