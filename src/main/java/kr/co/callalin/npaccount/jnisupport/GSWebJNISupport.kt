/*
 * Bridges native callers to GSInAppWeb by taking plain strings and nullable handles, turning JSON
 * text into request or settings objects, and forwarding to the web instance. Public entry points
 * tolerate a null web by doing nothing or returning a default, false or "{}". JSON parsing runs
 * inside runCatching, so a parse failure becomes a fallback value instead of an exception.
 * Request-based calls fall back to an about:blank request when parsing yields nothing, and can
 * rewire the request's scheme actions so each one reports through one NXPWebSchemeActionListener.
 * Settings travel as NXPWebSettings JSON both ways: create and setWebSettings read it,
 * getWebSettings writes it.
 */
package kr.co.callalin.npaccount.jnisupport

import android.app.Activity
import com.callalin.core_ktx.core.extensions.orEmptyJsonString
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.DefaultCategory
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import kr.co.callalin.mdev.android.web.NXPWebSchemeActionListener
import kr.co.callalin.npaccount.listener.NPCloseListener
import kr.co.callalin.npaccount.web.GSInAppWeb
import kr.co.callalin.npaccount.web.GSInAppWebRequestInfo
import kr.co.callalin.npaccount.web.NXPWebSettings
import kr.co.callalin.npaccount.web.listener.GSWebListener

/**
 * C++ 및 C#에서 GSWeb 관련 함수들을 호출하기 위한 jni 전용 코틀린 모듈
 */
object GSWebJNISupport {
    /**
     * Shared point where a built request reaches the web, used by loadRequest and loadUrl.
     */
    private fun loadWithRequest(
        web: GSInAppWeb, request: GSInAppWebRequestInfo
    ) {
        web.load(request)
    }

    private fun showWithRequest(
        web: GSInAppWeb, activity: Activity, request: GSInAppWebRequestInfo
    ) {
        web.show(activity, request)
    }

    /**
     * 요청 Json 으로 웹을 로드한다.
     *
     * Json 변환에 실패하면 about:blank 를 로드한다.
     * @param web           인앱웹 인스턴스
     * @param requestString GSInAppWebRequestInfo 형식의 Json
     * @param listener      웹 스킴 동작 이벤트 리스너
     */
    fun loadRequest(
        web: GSInAppWeb?,
        requestString: String? = "{}",
        listener: NXPWebSchemeActionListener? = null
    ) {
        // Stays null when requestString is null, when parsing yields null, or when anything inside
        // runCatching throws; the assignment only happens after the also block finishes, so a
        // failure there also leaves it null.
        var request: GSInAppWebRequestInfo? = null
        // json -> GSInAppWebRequestInfo 객체로 변환
        requestString?.let { json ->
            runCatching {
                request = NXPJsonUtil.fromObject<GSInAppWebRequestInfo>(json)?.also { info ->
                    // 스킴 동작을 리스너로 전달하도록 교체
                    info.schemeActions?.let { actions ->
                        listener?.let { actionListener ->
                            for (entry in actions) {
                                // Replaces each action's value in place, so the parsed map itself
                                // forwards every scheme to the listener; with a null listener or
                                // null schemeActions the parsed actions are kept as they are.
                                entry.setValue { scheme, schemeData ->
                                    actionListener.actionPerformed(scheme, schemeData)
                                }
                            }
                        }
                    }
                }
            }
        }
        // With a null web the JSON is still parsed, but nothing is loaded.
        web?.let {
            loadWithRequest(web, request ?: GSInAppWebRequestInfo("about:blank"))
        }
    }

    /**
     * 요청 Json 을 사용하여 웹을 로드하고 보여준다.
     *
     * Json 이 비어 있거나 변환에 실패하면 about:blank 를 보여준다.
     */
    fun showWithRequest(
        web: GSInAppWeb?,
        activity: Activity,
        requestString: String?,
        listener: NXPWebSchemeActionListener?
    ) {
        var request: GSInAppWebRequestInfo? = null
        // Unlike loadRequest, an empty string skips parsing and goes straight to about:blank.
        if (!requestString.isNullOrEmpty()) {
            runCatching {
                request = NXPJsonUtil.fromObject<GSInAppWebRequestInfo>(requestString)?.also { info ->
                    // 스킴 동작을 리스너로 전달하도록 교체
                    info.schemeActions?.let { actions ->
                        listener?.let { actionListener ->
                            for (entry in actions) {
                                entry.setValue { scheme, schemeData ->
                                    actionListener.actionPerformed(scheme, schemeData)
                                }
                            }
                        }
                    }
                }
            }
        }
        web?.let {
            // Resolves to the private overload because the third argument is a request object, not
            // a String.
            showWithRequest(
                web,
                activity,
                request ?: GSInAppWebRequestInfo("about:blank")
            )
        }
    }

    ////////////////////////////////////////////////////////////////////

    fun loadUrl(
        web: GSInAppWeb?,
        url: String? = ""
    ) {
        web?.let {
            // A null url becomes an empty url here, whereas showWithUrl falls back to about:blank.
            loadWithRequest(web, GSInAppWebRequestInfo(url ?: ""))
        }
    }

    fun showWithUrl(
        web: GSInAppWeb?,
        activity: Activity,
        url: String? = "about:blank"
    ) {
        web?.let {
            showWithRequest(web, activity, GSInAppWebRequestInfo(url ?: "about:blank"))
        }
    }

    /**
     * 뒤로 갈 수 있는 상태인지 알려 준다.
     */
    fun canGoBack(web: GSInAppWeb?) = web?.let {
        // A null web reports false through the elvis below.
        web.canGoBack()
    } ?: false

    /**
     * 웹을 닫는다.
     */
    fun close(web: GSInAppWeb?) {
        web?.close()
    }

    fun create(webSettingsStr: String): GSInAppWeb {
        if (webSettingsStr.isNotEmpty()) {
            runCatching {
                NXPJsonUtil.fromObject<NXPWebSettings>(webSettingsStr)?.let {
                    // runCatching is inline, so this return leaves create directly with the
                    // configured web; a parse that throws or yields null falls through to the
                    // default constructor.
                    return GSInAppWeb(
                        it.margins, it.tag
                    )
                }
            }
        }
        return GSInAppWeb()
    }

    /**
     * Returns "{}" both when web is null and when building or serializing the settings throws.
     */
    fun getWebSettings(web: GSInAppWeb?): String = runCatching {
        web?.let {
            val webSettings = NXPWebSettings().apply {
                margins = web.marginSetting
                tag = web.tag
            }
            NXPJsonUtil.toJsonString(webSettings).orEmptyJsonString()
        } ?: "{}"
    }.getOrDefault("{}")

    fun goBack(web: GSInAppWeb?) {
        web?.goBack()
    }


    fun setCloseListener(web: GSInAppWeb?, listener: NPCloseListener?) {
        web?.setOnCloseListener(listener)
    }

    fun setOnFinishedLoadingListener(web: GSInAppWeb?, listener: GSWebListener?) {
        // The wrapper is registered even when listener is null; results are then dropped.
        web?.setOnFinishedLoadingListener { setResult ->
            listener?.onResult(setResult)
        }
    }

    fun setOnReceivedErrorListener(web: GSInAppWeb?, listener: GSWebListener?) {
        web?.setOnReceivedErrorListener { setResult ->
            listener?.onResult(setResult)
        }
    }

    fun setOnStartedLoadingListener(web: GSInAppWeb?, listener: GSWebListener?) {
        web?.setOnStartedLoadingListener { setResult ->
            listener?.onResult(setResult)
        }
    }

    fun setWebSettings(web: GSInAppWeb?, settingsStr: String?) {
        web?.let {
            runCatching {
                val webSettings = NXPJsonUtil.fromObject<NXPWebSettings>(
                    settingsStr.orEmptyJsonString()
                )!!
                // Only margins are applied; the tag in the JSON is ignored. If parsing yields
                // null, the !! throws inside runCatching and the margins stay as they were.
                it.marginSetting = webSettings.margins
            }
        }
    }
}
