/*
 * Builds the three URL recipe kinds from one shared parse of meta. parseUrlData joins url with
 * url_query and maps icon_type to an icon, and create then picks the recipe class by type.
 */
package com.callalin.platform.ui.plate.model

internal object UrlRecipeFactory {

    /**
     * meta 정보에서 URL과 아이콘 정보를 추출합니다.
     */
    private fun parseUrlData(meta: Map<String, Any?>): Pair<String, NUIRecipe.UrlIconType> {
        val rawUrl = meta["url"]?.toString()
        val query = meta["url_query"]?.toString()
        // An empty url gives an empty string even when a query is present; otherwise a single '?'
        // joins the two, so "/help?" and "?id=3" give "/help?id=3".
        val finalUrl = when {
            rawUrl.isNullOrEmpty() -> ""
            query.isNullOrEmpty() -> rawUrl
            else -> "${rawUrl.removeSuffix("?")}?${query.removePrefix("?")}"
        }

        // A missing or unknown icon type falls back to LINK, the same icon STANDARD uses.
        val iconType = when (meta["icon_type"]?.toString()) {
            "STANDARD" -> NUIRecipe.UrlIconType.LINK
            "BALANCE" -> NUIRecipe.UrlIconType.BALANCE
            "COMPANY_INTRODUCTION" -> NUIRecipe.UrlIconType.COMPANY
            "GAME_GUIDE" -> NUIRecipe.UrlIconType.GUIDE
            "PAYMENT_INFORMATION" -> NUIRecipe.UrlIconType.PAYMENT
            "REPORT_ERROR" -> NUIRecipe.UrlIconType.ERROR_REPORT
            "SUGGESTION" -> NUIRecipe.UrlIconType.SUGGESTION
            else -> NUIRecipe.UrlIconType.LINK
        }

        return finalUrl to iconType
    }

    /**
     * 전달된 type에 맞는 URL 관련 NUIRecipe 객체를 생성합니다.
     */
    fun create(type: String, title: String, meta: Map<String, Any?>, code: String): NUIRecipe {
        val (finalUrl, iconType) = parseUrlData(meta)

        // Meta is parsed before this check, and a type this factory does not handle becomes
        // NotImplemented carrying the type string.
        return when (type) {
            NUIRecipeConstants.URL.type -> {
                NUIRecipe.Url(title, finalUrl, iconType, code)
            }

            NUIRecipeConstants.URL_EXTERNAL.type -> {
                NUIRecipe.UrlExternal(title, finalUrl, iconType, code)
            }

            NUIRecipeConstants.URL_BYPASS_AUTH.type -> {
                NUIRecipe.UrlBypass(title, finalUrl, iconType, code)
            }

            else -> {
                // 이 팩토리가 담당하는 타입이 아닌 경우
                NUIRecipe.NotImplemented(title, type)
            }
        }
    }
}
