package com.callalin.platform.ui.auth.migration.arena

/**
 * 플랫폼 버전 업그레이드와 관련 된 공지 정보 모델
 */
data class NUIMigrationNoticeInfo(
    val currentUser: NUICurrentUser,
    val prevUser: NUIPrevUser,
    /**
     * Platform 버전 업그레이드와 연동 된 계정 업그레이드에 대해 사용자 고지를 위해 사용 되는 링크 URL 문자열.
     */
    val migrationNoticeLinkUrlString: String
) {
    /**
     * email defaults to an empty string when not supplied, so it is never null.
     */
    data class NUICurrentUser(
        val providerCode: Int,
        val email: String = ""
    )

    data class NUIPrevUser(
        val lastAccessDate: String
    )
}
