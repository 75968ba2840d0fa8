/*
 * Builds a Community recipe whose params carry link_id as boardId or threadId, depending on
 * link_type; HOME, an unknown type or a missing type gives empty params.
 */
package com.callalin.platform.ui.plate.model

internal object CommunityFactory {

    fun create(title: String, meta: Map<String, Any?>, code: String): NUIRecipe.Community {
        val linkId = meta["link_id"]?.toString().orEmpty()
        val params = when(meta["link_type"]) {
            "BOARD_ID" -> mapOf("boardId" to linkId)
            "THREAD_ID" -> mapOf("threadId" to linkId)
            "HOME" -> mapOf()
            else -> mapOf()
        }
        return NUIRecipe.Community(title, params, code)
    }

}
