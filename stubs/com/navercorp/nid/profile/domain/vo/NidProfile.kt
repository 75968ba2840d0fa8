// Stand-in for the Naver login SDK: see NidOAuth.
package com.navercorp.nid.profile.domain.vo

import org.json.JSONObject

/**
 * Naver's profile answer: the user's id and e-mail, or an error code ("00" is none).
 */
class NidProfile(val profile: Profile, val error: Error, val errorDescription: String) {
    class Profile(val id: String, val email: String)

    class Error(val code: String)

    val isValid: Boolean get() = error.code == "00"

    companion object {
        fun of(answer: JSONObject): NidProfile {
            val response = answer.optJSONObject("response") ?: JSONObject()
            return NidProfile(Profile(response.optString("id"), response.optString("email")), Error(answer.optString("resultcode")), answer.optString("message"))
        }
    }
}
