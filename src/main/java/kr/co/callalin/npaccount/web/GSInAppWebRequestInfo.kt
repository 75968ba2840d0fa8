package kr.co.callalin.npaccount.web

import com.callalin.core_ktx.core.extensions.orEmptyJsonString
import com.callalin.core_ktx.core.utils.NXPJsonUtil

/**
 * 인앱 웹 화면의 정보를 담는 데이터 클래스
 * @property url 화면의 URL
 * @property requestHeader 요청 헤더
 * @property schemeActions 스킴 액션 콜백
 * @property webLinkURLs 웹 링크 URL 목록
 * @property inAppWebLinkURLs 인앱 웹 링크 URL 목록
 */
data class GSInAppWebRequestInfo(var url: String =""){
    /**
     * Nullable, but it starts as an empty map.
     */
    var requestHeader: Map<String, String>? = mutableMapOf<String, String>()
    val schemeActions: MutableMap<String, (String, String) -> Unit> = mutableMapOf()
    val webLinkURLs: MutableList<String> = mutableListOf()
    val inAppWebLinkURLs: MutableList<String> = mutableListOf()

    /**
     * Only url is hashed, to stay consistent with equals.
     */
    override fun hashCode(): Int {
        return url.hashCode()
    }

    /**
     * Equality looks at url alone. Requests with the same URL but different headers, scheme
     * actions or links compare equal and collide as set members or map keys.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GSInAppWebRequestInfo) return false
        return url == other.url
    }

    override fun toString(): String {
        // Serializes the whole object to JSON. It falls back to an empty JSON string when
        // serialization yields nothing.
        return NXPJsonUtil.toJsonString(this).orEmptyJsonString()
    }
}
