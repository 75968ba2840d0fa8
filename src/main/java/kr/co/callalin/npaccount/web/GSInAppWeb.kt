package kr.co.callalin.npaccount.web

import android.app.Activity
import android.graphics.Rect

import com.callalin.core.requestpostman.constants.NXToyRequestTag
import com.callalin.platform.ui.board.NUIInAppWeb
import com.callalin.platform.ui.model.NUIError
import com.callalin.platform.ui.web.NUIWebSettings
import com.callalin.platform.ui.web.NUIWebURLRequest
import com.callalin.platform.ui.web.interfaces.NUIWebSchemeActionListener
import com.callalin.platform.ui.web.interfaces.NUIWebViewListener

import kr.co.callalin.npaccount.auth.result.NXToyCloseResult
import kr.co.callalin.npaccount.listener.NPCloseListener
import kr.co.callalin.npaccount.web.result.NXPToyWebResult

/**
 * 인앱 웹 화면 표시를 위한 클래스
 * @param marginSetting 마진 설정 [Rect]
 * @param tag 화면 식별 태그
 * @property finishedLoadingListener 인앱 웹 로딩 완료 콜백
 * @property receivedErrorListener 인앱 웹 로딩 에러 콜백
 * @property startedLoadingListener 인앱 웹 로딩 시작 콜백
 */
class GSInAppWeb @JvmOverloads constructor(marginSetting: Rect = Rect(0, 0, 0, 0), val tag: String = "DefaultWeb") {

    /**
     * The listener fields are read when each event fires, so listeners set after construction
     * still take effect.
     */
    private val nuiInAppWeb = NUIInAppWeb()
    private var finishedLoadingListener: ((NXPToyWebResult) -> Unit)? = null
    private var receivedErrorListener: ((NXPToyWebResult) -> Unit)? = null
    private var startedLoadingListener: ((NXPToyWebResult) -> Unit)? = null

    /**
     * The setter replaces the whole NUIWebSettings and reuses tag. The getter always reflects the
     * current settings object.
     */
    var marginSetting: Rect
        get() {
            return nuiInAppWeb.webSettings.margins
        }
        set(newSetting) {
            nuiInAppWeb.webSettings = NUIWebSettings(newSetting, tag)
        }

    init {
        nuiInAppWeb.webSettings = NUIWebSettings(marginSetting, tag)
        // The wrapper listener is installed once; the set*Listener methods only swap the fields it
        // reads.
        setWebListener(nuiInAppWeb)
    }

    /**
     * 웹페이지를 주어진 URL 형식으로 로드해오는 함수
     * @param url 주어진 URL
     */
    fun load(url: String) {
        // Wraps the URL with an empty header map, no scheme actions and no link lists.
        load(GSInAppWebRequestInfo(url))
    }

    /**
     * 주어진 URL의 웹페이지를 show하는 함수
     * @param url 주어진 URL
     */
    fun show(activity: Activity, url: String) {
        // The raw string goes straight to NUIInAppWeb, without the GSInAppWebRequestInfo
        // conversion.
        nuiInAppWeb.show(activity, url)
    }

    /**
     * 웹페이지를 [GSInAppWebRequestInfo] 를 받아 웹페이지를 로드하는 함수
     * @param request [GSInAppWebRequestInfo] 형을 받음.
     */
    fun load(request: GSInAppWebRequestInfo) {
        nuiInAppWeb.load(request.toNuiWebUrlRequest())
    }

    /**
     * 웹페이지를 [GSInAppWebRequestInfo] 를 받아 웹페이지를 show하는 함수
     * @param request [GSInAppWebRequestInfo] 형을 받음.
     */
    fun show(activity: Activity, request: GSInAppWebRequestInfo) {
        nuiInAppWeb.show(activity, request.toNuiWebUrlRequest())
    }

    private fun setWebListener(inappWeb: NUIInAppWeb) {
        inappWeb.webViewListener = object : NUIWebViewListener {
            override fun onStartedLoading(url: String?) {
                startedLoadingListener?.invoke(NXPToyWebResult().also {
                    it.result.url = url
                    it.requestTag = NXToyRequestTag.InAppWebView.value
                }
                )
            }

            override fun onFinishedLoading(url: String?) {
                finishedLoadingListener?.invoke(NXPToyWebResult().also {
                    it.result.url = url
                    it.requestTag = NXToyRequestTag.InAppWebView.value
                })
            }

            // Missing error fields become code 0 and empty strings, so a result is always
            // delivered even when result is null.
            override fun onReceivedError(url: String?, result: NUIError?) {
                receivedErrorListener?.invoke(
                    NXPToyWebResult(
                        result?.code ?: 0,
                        result?.message ?: "",
                        result?.detail ?: "",
                        NXToyRequestTag.InAppWebView.value
                    ).also {
                        it.result.url = url
                    }
                )
            }
        }
    }

    /**
     * Each scheme action lambda is wrapped in a listener that passes scheme and schemeData
     * through. Headers and both link lists are copied in from this request.
     */
    private fun GSInAppWebRequestInfo.toNuiWebUrlRequest() = NUIWebURLRequest(url).also { request ->
        request.setRequestHeader(requestHeader)
        schemeActions.forEach { entry ->
            request.putSchemeAction(entry.key, object : NUIWebSchemeActionListener {
                override fun actionPerformed(scheme: String, schemeData: String) {
                    entry.value(scheme, schemeData)
                }
            })
        }
        webLinkURLs.forEach { request.addWebLinkURL(it) }
        inAppWebLinkURLs.forEach { request.addInAppWebLinkURL(it) }
    }

    fun canGoBack() = nuiInAppWeb.canGoBack()

    fun close() = nuiInAppWeb.close()

    fun goBack() = nuiInAppWeb.goBack()

    /**
     * 인앱 웹 닫힘 콜백 설정
     */
    fun setOnCloseListener(listener: NPCloseListener?) {
        // A null listener still installs a handler, which then ignores the close event. The
        // result's screenName is this view's tag.
        nuiInAppWeb.closeListener = {
            listener?.onClose(NXToyCloseResult().also { result ->
                result.screenName = tag
                result.requestTag = NXToyRequestTag.InAppWebView.value
            })
        }
    }

    /**
     * 인앱 웹 로딩 완료 콜백 설정
     */
    fun setOnFinishedLoadingListener(finishedLoadingListener: ((NXPToyWebResult) -> Unit)?) {
        this.finishedLoadingListener = finishedLoadingListener
    }

    /**
     * 인앱 웹 로딩 에러 콜백 설정
     */
    fun setOnReceivedErrorListener(receivedErrorListener: ((NXPToyWebResult) -> Unit)?) {
        this.receivedErrorListener = receivedErrorListener
    }

    /**
     * 인앱 웹 로딩 시작 콜백 설정
     */
    fun setOnStartedLoadingListener(startedLoadingListener: ((NXPToyWebResult) -> Unit)?) {
        this.startedLoadingListener = startedLoadingListener
    }

}
