/*
 * Builds a UserConsentList recipe holding meta's items value serialized to JSON by NXPJsonUtil, or
 * an empty string when items is absent.
 */
package com.callalin.platform.ui.plate.model

import com.callalin.core_ktx.core.utils.NXPJsonUtil

internal object UserConsentListFactory {

    /**
     * UserConsentList Recipe 객체 생성합니다.
     */
    fun create(title: String, meta: Map<String, Any?>, code: String): NUIRecipe.UserConsentList {
        val items = meta["items"]?.let { NXPJsonUtil.toJsonString(it) }.orEmpty()
        return NUIRecipe.UserConsentList(title, items, code)
    }
}
