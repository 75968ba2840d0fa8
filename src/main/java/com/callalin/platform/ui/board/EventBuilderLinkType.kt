package com.callalin.platform.ui.board

internal enum class EventBuilderLinkType(val value: Int) {
    NONE(0),
    URL_WEBVIEW(1),     // 웹뷰로 오픈
    URL_BROWSER(2),     // 외부브라우저로 오픈
    META(3),           // 메타 호출
    META_PURCHASED(4)   // 구매 연동까지 종료되고 메타 호출
    ;

    companion object {
        /**
         * Unrecognised values fall back to NONE instead of throwing.
         */
        fun from(value: Int) = entries.firstOrNull { it.value == value } ?: NONE
    }
}
