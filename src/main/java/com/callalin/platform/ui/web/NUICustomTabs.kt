package com.callalin.platform.ui.web

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.platform.ui.R
import com.callalin.platform.ui.common.NUIAlertDialog
import com.callalin.platform.ui.util.NUILocaleManager
import com.callalin.core_ktx.core.android.NXPActivityResultManager as NPActivityResultManager

object NUICustomTabs {
    private const val SCHEME_HTTP = "http"

    private const val SCHEME_HTTPS = "https"

    private const val REQUEST_CODE_PLCC_BROWSER = 50425

    private fun isFullBrowser(resolveInfo: ResolveInfo):Boolean {
        // 웹 페이지를 처리할 수 있는 앱인지 확인
        if (!resolveInfo.filter.hasAction(Intent.ACTION_VIEW) ||
            !resolveInfo.filter.hasCategory(Intent.CATEGORY_BROWSABLE) ||
            resolveInfo.filter.schemesIterator() == null
        ) {
            return false
        }

        // authority 가 붙어 있는 경우 (특정 도메인을 처리만 하겠다는 의도가 강함), full browser 가 아니라고 판단
        @Suppress(
            "UsesMinSdkAttributes"
        )
        if (resolveInfo.filter.authoritiesIterator() != null) {
            return false
        }

        var supportHttp = false
        var supportHttps = false
        // Both http and https must be declared by the same filter; returns as soon as both have
        // been seen.
        for (scheme in resolveInfo.filter.schemesIterator()) {
            supportHttp = supportHttp or SCHEME_HTTP.equals(scheme)
            supportHttps = supportHttps or SCHEME_HTTPS.equals(scheme)
            if (supportHttp && supportHttps) {
                return true
            }
        }
        return false
    }

    private fun isSupportedCustomTab(pm:PackageManager, packageName:String):Boolean {
        val serviceIntent =
            Intent().apply {
                // A package qualifies only if it exposes a Custom Tabs service for this action.
                action = "android.support.customtabs.action.CustomTabsService"
                setPackage(packageName)
            }

        return pm.resolveService(serviceIntent, 0) != null
    }

    // Returns a Custom Tabs-compatible browser package name, or null if none is found.
    // The default browser is preferred when it qualifies.
    internal fun getCustomTabBrowserPackage(context:Context, url: String):String? {
        val pm = context.packageManager
        val webIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))

        // MARK: - 기본 웹 브라우저 참조
        val defaultActivity = pm.resolveActivity(webIntent, 0)
        val defaultPackageName = defaultActivity?.activityInfo?.packageName

        // MARK: - 현재 설치된 앱 중 웹 페이지를 처기할 수 있는 앱을 참조
        val resolvedActivities =
            pm.queryIntentActivities(
                webIntent,
                PackageManager.MATCH_ALL or PackageManager.GET_RESOLVED_FILTER
            )

        var defaultBrowserPackageName: String? = null

        // info.filter is populated because GET_RESOLVED_FILTER was requested; isFullBrowser reads
        // it.
        for (info in resolvedActivities) {
            // MARK: - 웹 브라우저로 제공되는 앱이 http https 를 지원하는 Full Browser 가 아닌 것은 제외한다.
            if (!isFullBrowser(info)) continue

            val packageName = info.activityInfo.packageName

            if (!isSupportedCustomTab(pm, packageName)) continue

            // The default browser wins as soon as it qualifies; otherwise the last qualifying
            // package in query order is returned.
            if (packageName == defaultPackageName) {
                return defaultPackageName
            }
            defaultBrowserPackageName = packageName
        }

        return defaultBrowserPackageName
    }

    /**
     * 외부 웹 브라우저가 설치되어 있지 않을 경우 에러를 콜백으로 반환합니다.
     *
     * @param activity 화면 activity
     * @param url 보여줄 url
     */
    fun showCustomTab(activity:Activity, url:String, callback:((NXPError) -> Unit)?) {
        val link =
            if (url.startsWith("http://") || url.startsWith("https://")) {
                url
            } else {
                "https://$url"
            }

        val packageName = getCustomTabBrowserPackage(activity, link)

        // An empty package name is handled the same as none found: the dialog is shown and the
        // callback gets an error.
        if (packageName.isNullOrEmpty()) {
            val message = NUILocaleManager.localizedContext(activity.applicationContext).getString(R.string.npres_url_call_settings_browser_not_found)

            val dialog =
                NUIAlertDialog(
                    activity
                ).apply {
                    setMessage(message)
                    setPositiveButtonText(
                        NUILocaleManager.localizedContext(activity.applicationContext).getString(R.string.confirm)
                    )
                }
            dialog.create()
            dialog.show()

            // 디바이스에 웹 브라우저가 설치되어 있지 않은 경우 에러를 반환합니다.
            callback?.invoke(
                NXPError(NXToyErrorCode.URL_CALL_SETTINGS_CUSTOM_TAB_NOT_SUPPORTED.code, message)
            )
            return
        }

        // 선택된 브라우저 패키지로 커스텀 탭을 호출
        val customTabsIntent = CustomTabsIntent.Builder().build()
        customTabsIntent.intent.setPackage(packageName)
        customTabsIntent.intent.setData(Uri.parse(link))

        // Registered before the launch so the result is caught; any result for this request code,
        // whatever its result code, is reported as success with an empty NXPError.
        NPActivityResultManager.getInstance().registerActivityResultCallback(
            REQUEST_CODE_PLCC_BROWSER
        ) { _, _, _ ->
            // 반환 성공으로 콜백 전파
            callback?.invoke(NXPError())
        }
        // The request code must match the one registered above for the callback to fire.
        activity.startActivityForResult(customTabsIntent.intent, REQUEST_CODE_PLCC_BROWSER)
    }
}
