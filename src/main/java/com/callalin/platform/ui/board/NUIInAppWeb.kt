/*
 * Controls an in-app web view from outside its fragment: property setters and methods turn each
 * change into a NUIInAppWebScreenAction on screenActionFlow. show() adds a NUIInAppWebFragment
 * that is given this object, so settings, request, listeners and canGoBack are state shared with
 * that fragment.
 */
package com.callalin.platform.ui.board

import android.app.Activity
import androidx.annotation.UiThread
import com.callalin.platform.ui.web.NUIInAppWebFragment
import com.callalin.platform.ui.web.NUIWebSettings
import com.callalin.platform.ui.web.NUIWebURLRequest
import com.callalin.platform.ui.web.interfaces.NUIWebViewListener
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

//IN - App Web ViewController 표시 클래스
public class NUIInAppWeb {
    public var webSettings: NUIWebSettings = NUIWebSettings()
        set(value) {
            field = value
            // Publishes the new settings as SETTING; assigning an equal value again does not
            // re-emit, because SETTING is a data class.
            screenActionFlow.value = NUIInAppWebScreenAction.SETTING(value)
        }
    public var request: NUIWebURLRequest = NUIWebURLRequest("about:blank")
        set(value) {
            field = value
            // Every assignment publishes a new LOAD, even for the same request object.
            screenActionFlow.value = NUIInAppWebScreenAction.LOAD(value)
        }

    public var closeListener: (() -> Unit)? = null

    /**
     * Plain state with no flow action; canGoBack() only returns it.
     */
    public var canGoBack: Boolean = false

    public fun canGoBack(): Boolean {
        return canGoBack
    }

    public var webViewListener: NUIWebViewListener? = null

    internal val screenActionFlow = MutableStateFlow<NUIInAppWebScreenAction>(NUIInAppWebScreenAction.IDLE)

    public fun load(url: String) {
        val r = request
        // Changes the url on the current request object and reassigns that same object, so the
        // setter still emits a new LOAD.
        r.url = url
        load(r)
    }

    @UiThread
    public fun show(activity: Activity, url: String) {
        show(activity, NUIWebURLRequest(url))
    }

    public fun load(request: NUIWebURLRequest) {
        this.request = request
    }

    @UiThread
    public fun show(activity: Activity, request: NUIWebURLRequest) {
        activity.let {
            // The transaction runs in a new MainScope coroutine, so it happens on the main thread
            // after dispatch rather than inline.
            MainScope().launch {
                val fragment = NUIInAppWebFragment.newInstance(this@NUIInAppWeb)
                val fragmentTransaction = it.fragmentManager.beginTransaction()
                // The fragment is added over the activity's content view and tagged with
                // webSettings.tag.
                fragmentTransaction.add(android.R.id.content, fragment, webSettings.tag).commit()

                // Assigning request already emits LOAD through the setter, and the next line emits
                // one more LOAD for the same request.
                this@NUIInAppWeb.request = request
                screenActionFlow.value = NUIInAppWebScreenAction.LOAD(request)
            }
        }
    }

    public fun close() {
        screenActionFlow.value = NUIInAppWebScreenAction.CLOSE
    }

    public fun goBack() {
        screenActionFlow.value = NUIInAppWebScreenAction.GO_BACK()
    }
}
