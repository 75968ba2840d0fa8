package com.callalin.platform.auth

import com.callalin.core.session.NXToySession
import com.callalin.core.session.model.NXToyTerm

/**
 * What changed of the signed-in user: a new token, the terms as now agreed; null is unchanged.
 */
class NXPUpdatedUser private constructor(npToken: String?, loginTermsList: List<NXToyTerm>?) : NXToySession() {
    init {
        nptoken = npToken
        this.loginTermsList = loginTermsList
    }

    class Builder {
        private var npToken: String? = null
        private var loginTermsList: List<NXToyTerm>? = null

        fun setNpToken(npToken: String?) = apply { this.npToken = npToken }

        fun setLoginTermsList(loginTermsList: List<NXToyTerm>?) = apply { this.loginTermsList = loginTermsList }

        fun build() = NXPUpdatedUser(npToken, loginTermsList)
    }
}
