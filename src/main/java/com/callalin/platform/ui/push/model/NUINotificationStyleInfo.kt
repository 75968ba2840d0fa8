package com.callalin.platform.ui.push.model

/**
 * How a push is shown: the payload's "style" value ("banner" for a banner push).
 */
data class NUINotificationStyleInfo(val styleType: StyleType) {
    enum class StyleType { Default, Banner }

    companion object {
        fun from(style: String?) = NUINotificationStyleInfo(if (style == "banner") StyleType.Banner else StyleType.Default)
    }
}
