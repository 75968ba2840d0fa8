package com.callalin.platform.ui.plate.model

/**
 * Plate를 통해 전달되는 Recipe의 종류를 식별하기 위한 상수 모음입니다.
 * Recipe의 'type' 값과 매핑됩니다.
 */
enum class NUIRecipeConstants(val type: String) {
    // --- 고객 지원 및 정보 ---
    BATCH_NOTICE("BATCH_NOTICE"),           // 소식
    NOTICE("NOTICE"),                       // 공지사항
    FAQ("FAQ"),                             // 자주 물으시는 질문
    TERMS("TERMS"),                         // 약관 및 정책
    /**
     * Names differ from wire values. ACCOUNT matches "MY_ACCOUNT" and PUSH_SETTING matches "PUSH",
     * so match on type, never on the enum name.
     */
    ACCOUNT("MY_ACCOUNT"),                  // 사용자 계정 관리
    CUSTOMER_CENTER("CUSTOMER_CENTER"),     // 고객센터
    NEXON_CUSTOMER_CENTER("CUSTOMER_CENTER_NCS"), // 넥슨 고객센터 (NCS)

    // --- 게임 정보 ---
    GAME_INFO("GAME_RATING"),               // 게임정보 및 이용등급

    // --- URL 및 웹 링크 ---
    URL("GO_URL_WEB_VIEW"),                 // WebView 링크
    /**
     * URL, URL_BYPASS_AUTH and URL_EXTERNAL all go through UrlRecipeFactory. They build the link
     * the same way and differ only in the recipe class.
     */
    URL_BYPASS_AUTH("BYPASS_AUTH_URL_WEB_VIEW"), // 인증을 거치지 않는 WebView 링크
    URL_EXTERNAL("GO_URL_BROWSER"),         // 외부 브라우저 링크

    // --- 데이터 관리 (Backup & Restore) ---
    DATA_BACKUP("GAME_DATA_BACKUP"),         // 게임 데이터 백업
    DATA_RESTORE("GAME_DATA_RESTORE"),       // 게임 데이터 복원

    // --- 설정 및 기타 ---
    META("META"),                           // 메타
    PUSH_SETTING("PUSH"),                   // 알림 설정 (Push/SMS/Email)
    TODAY("TODAY"),                         // 투데이
    PROBABILITY("PROBABILITY"),             // 확률 정보
    COMMUNITY("COMMUNITY"),                 // 커뮤니티

    // --- 계정 및 개인정보 ---
    KRPC_ACCOUNT_DELETION("ACCOUNT_UNREGISTER_KR"),      // 국내 넥슨계정 회원탈퇴
    GLOBAL_ACCOUNT_DELETION("ACCOUNT_UNREGISTER_ARENA"),    // 글로벌 넥슨계정 회원탈퇴
    KAKAO_ACCOUNT("KAKAO_ACCOUNT_SETTINGS"), // 카카오 계정 설정
    USER_CONSENT_LIST("CONSENT_POPUP"),      // 사용자 동의 목록 팝업
    NEXON_OPEN_API_POLICY("NX_OPEN_API")     // 넥슨 오픈 API 정책
}
