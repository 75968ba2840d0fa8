/*
 * Holds push policy settings: an optional ad policy, an optional night policy and game policies
 * keyed by each policy's key, read from and written to JSON through NXPJsonUtil. The enable
 * setters change an existing policy in place or create one when it is absent, so callers need no
 * null checks first.
 */
package kr.co.callalin.npaccount.push

import com.callalin.core_ktx.core.utils.NXPJsonUtil

data class NPPushPolicies(
    var adPolicy: NPPushPolicy? = null,
    var nightPolicy: NPPushPolicy? = null,
    val gamePolicies: MutableMap<String, NPPushPolicy> = mutableMapOf(),
) {
    val gamePolicyList: List<NPPushPolicy>
        get() = gamePolicies.values.toList()

    companion object {
        @JvmStatic
        fun from(jsonString: String): NPPushPolicies {
            // When parsing yields null, an empty instance with no policies is returned instead.
            return NXPJsonUtil.fromObject(jsonString, NPPushPolicies::class.java)
                ?: NPPushPolicies()
        }
    }

    fun getGamePolicy(key: String) = gamePolicies[key]

    fun setEnableAdPolicy(enable: Boolean) {
        // An existing policy keeps its key, name and category, and only its flag changes; a new
        // one is created with a fixed key only when none exists.
        adPolicy?.let {
            it.enable = enable
        } ?: run {
            adPolicy = NPPushPolicy("1", enable)
        }
    }

    fun setEnableNightPolicy(enable: Boolean) {
        nightPolicy?.let {
            it.enable = enable
        } ?: run {
            nightPolicy = NPPushPolicy("2", enable)
        }
    }

    fun setGamePolicy(policy: NPPushPolicy) {
        // Replaces any policy already stored under the same key.
        gamePolicies[policy.key] = policy
    }

    fun setGamePolicyEnable(key: String, enabled: Boolean) {
        gamePolicies[key]?.let {
            it.enable = enabled
        } ?: run {
            // An unknown key gets a new policy with an empty name and a default category.
            gamePolicies[key] = NPPushPolicy(key, enabled)
        }
    }

    override fun toString(): String {
        // Falls back to "{}" when serialization returns null.
        return NXPJsonUtil.toJsonString(this) ?: "{}"
    }
}
