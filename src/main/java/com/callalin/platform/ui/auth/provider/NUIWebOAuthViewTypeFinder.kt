/*
 * Picks how a web sign-in page is opened: it asks NUICustomTabs for a browser package that
 * supports Custom Tabs, returning CUSTOM_TAB with that package, or WEB with an empty package
 * string when none is found.
 */
package com.callalin.platform.ui.auth.provider

import android.content.Context

import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.platform.ui.web.NUICustomTabs

class NUIWebOAuthViewTypeFinder {
    enum class ViewType {
        WEB, CUSTOM_TAB
    }

    fun getLaunchingViewTypeAndPackage(context: Context): Pair<ViewType, String> {
        // Custom Tab을 지원하는 패키지를 가져옴
        val customTabBrowserPackage = NUICustomTabs.getCustomTabBrowserPackage(context, "http://www.example.com")

        ToyLog.dd("customTabBrowserPackage: $customTabBrowserPackage")

        // 패키지가 없거나 공백인 경우 WEB 반환
        if (customTabBrowserPackage.isNullOrBlank()) {
            return Pair(ViewType.WEB, "")
        }

        return Pair(ViewType.CUSTOM_TAB, customTabBrowserPackage)
    }

}
