/*
 * Wraps an existing Window.Callback and passes each window callback through to it, returning false
 * when there is nothing to forward to, or null for view and action-mode results. Touch events are
 * the one case with extra work: when the shared state manager reports a state of 2 or higher, each
 * touch is first handed to the display-event singleton and then forwarded. On the dispatch methods
 * that take a nullable event, a null event is not forwarded and the result is false.
 */
package com.callalin.datasdk.feature.inputevent.callback

import android.view.ActionMode
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.SearchEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.accessibility.AccessibilityEvent

import com.callalin.datasdk.core.NPAStateManager
import com.callalin.datasdk.feature.inputevent.NPADisplayEventInfo

/**
 * localCallback may be null; the wrapper then handles nothing itself, so every Boolean method
 * returns false and every void callback does nothing.
 */
class NXDWindowCallback(private val localCallback: Window.Callback?) : Window.Callback {
    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        // A null key event never reaches the wrapped callback; the elvis chain turns it into
        // false.
        return event?.let {
            localCallback?.dispatchKeyEvent(event) ?: false
        } ?: false
    }

    override fun dispatchKeyShortcutEvent(event: KeyEvent?): Boolean {
        return event?.let {
            localCallback?.dispatchKeyShortcutEvent(event) ?: false
        } ?: false
    }

    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        return event?.let {
            // Recording runs before forwarding, so the touch is captured even when the wrapped
            // callback consumes it or is absent; in states below 2, such as 0 or 1, nothing is
            // recorded.
            if (NPAStateManager.getInstance().getCurrentState() >= 2) {
                NPADisplayEventInfo.getInstance().addTouchEvent(event)
            }

            localCallback?.dispatchTouchEvent(event) ?: false
        } ?: false
    }

    override fun dispatchTrackballEvent(event: MotionEvent?): Boolean {
        return event?.let {
            localCallback?.dispatchTrackballEvent(event) ?: false
        } ?: false
    }

    override fun dispatchGenericMotionEvent(event: MotionEvent?): Boolean {
        return event?.let {
            localCallback?.dispatchGenericMotionEvent(event) ?: false
        } ?: false
    }

    override fun dispatchPopulateAccessibilityEvent(event: AccessibilityEvent?): Boolean {
        return event?.let {
            localCallback?.dispatchPopulateAccessibilityEvent(event) ?: false
        } ?: false
    }

    /**
     * Any null from the wrapped callback, or a missing callback, is returned unchanged as null.
     */
    override fun onCreatePanelView(featureId: Int): View? {
        return localCallback?.onCreatePanelView(featureId)
    }

    override fun onCreatePanelMenu(featureId: Int, menu: Menu): Boolean {
        return localCallback?.onCreatePanelMenu(featureId, menu) ?: false
    }

    override fun onPreparePanel(featureId: Int, view: View?, menu: Menu): Boolean {
        return localCallback?.onPreparePanel(featureId, view, menu) ?: false
    }

    override fun onMenuOpened(featureId: Int, menu: Menu): Boolean {
        return localCallback?.onMenuOpened(featureId, menu) ?: false
    }

    override fun onMenuItemSelected(featureId: Int, item: MenuItem): Boolean {
        return localCallback?.onMenuItemSelected(featureId, item) ?: false
    }

    /**
     * Null attributes are not passed on; the method just returns.
     */
    override fun onWindowAttributesChanged(attrs: WindowManager.LayoutParams?) {
        attrs?.let {
            localCallback?.onWindowAttributesChanged(attrs)
        }
    }

    override fun onContentChanged() {
        localCallback?.onContentChanged()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        localCallback?.onWindowFocusChanged(hasFocus)
    }

    override fun onAttachedToWindow() {
        localCallback?.onAttachedToWindow()
    }

    override fun onDetachedFromWindow() {
        localCallback?.onDetachedFromWindow()
    }

    override fun onPanelClosed(featureId: Int, menu: Menu) {
        localCallback?.onPanelClosed(featureId, menu)
    }

    override fun onSearchRequested(): Boolean {
        return localCallback?.onSearchRequested() ?: false
    }

    /**
     * Unlike the no-argument overload above, this one returns false for a null search event
     * without asking the wrapped callback.
     */
    override fun onSearchRequested(searchEvent: SearchEvent?): Boolean {
        return searchEvent?.let {
            localCallback?.onSearchRequested(it) ?: false
        } ?: false
    }

    /**
     * The action-mode methods forward a null ActionMode.Callback or mode as-is, rather than
     * filtering it like the dispatch methods do.
     */
    override fun onWindowStartingActionMode(callback: ActionMode.Callback?): ActionMode? {
        return localCallback?.onWindowStartingActionMode(callback)
    }

    override fun onWindowStartingActionMode(callback: ActionMode.Callback?, type: Int): ActionMode? {
        return localCallback?.onWindowStartingActionMode(callback, type)
    }

    override fun onActionModeStarted(mode: ActionMode?) {
        localCallback?.onActionModeStarted(mode)
    }

    override fun onActionModeFinished(mode: ActionMode?) {
        localCallback?.onActionModeFinished(mode)
    }
}
