package com.callalin.datasdk.feature.infouser

/**
 * Holds the info_user fields that are added to the body of TOY_ and GameScale_ logs.
 */
class NPAInfoUser private constructor() {
    companion object {
        private val instance = NPAInfoUser()

        fun getInstance(): NPAInfoUser {
            return instance
        }
    }

    private val infoUser = LinkedHashMap<String, Any?>()

    /**
     * A copy of the fields held now, or null when there are none.
     */
    fun makeUpInfoUser(): Map<String, Any?>? {
        synchronized(infoUser) {
            return if (infoUser.isEmpty()) null else LinkedHashMap(infoUser)
        }
    }

    /**
     * Sets one field, replacing any value held for key.
     */
    fun assignInfoUser(key: String, value: Any?) {
        synchronized(infoUser) {
            infoUser[key] = value
        }
    }

    fun removeInfoUser() {
        synchronized(infoUser) {
            infoUser.clear()
        }
    }
}
