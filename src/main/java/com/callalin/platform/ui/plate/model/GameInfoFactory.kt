/*
 * Builds a GameInfo recipe from the whole meta map serialized as JSON, plus a rating read from
 * game_rating_type.
 */
package com.callalin.platform.ui.plate.model

internal object GameInfoFactory {

    /**
     * 입력된 meta 기반 param을 JSON 문자열로 변환하여 NUIRecipe.GameInfo 객체 생성합니다.
     */
    fun create(title: String, meta: Map<String, Any?>, code: String): NUIRecipe.GameInfo {
        val param = meta.toJsonString()
        
        // A missing key turns into the string "null" here, so it falls to ALL, as does any unknown
        // value.
        val rating = when (meta["game_rating_type"].toString()) {
            "RATING_ALL" -> NUIRecipe.GameRating.ALL
            "RATING_12" -> NUIRecipe.GameRating.Y12
            "RATING_15" -> NUIRecipe.GameRating.Y15
            "RATING_TEST" -> NUIRecipe.GameRating.TEST
            "RATING_YOUTH_UNAVAILABLE" -> NUIRecipe.GameRating.JUVENILES
            else -> NUIRecipe.GameRating.ALL
        }
        
        return NUIRecipe.GameInfo(title, param, rating, code)
    }
}
