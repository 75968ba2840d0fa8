/*
 * Callers set the title, the membership list and the former login type, then call
 * updateMembershipUI to rebuild the buttons; the setters alone draw nothing. Each child view is
 * found by id on every access and asserted non-null, so a layout missing one of these ids throws
 * when that member is used. Login button taps go to a single listener by tag, and that listener is
 * read at tap time.
 */
package com.callalin.platform.ui.auth.selector.login.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.callalin.platform.ui.R
import com.callalin.platform.ui.auth.util.getLoginButtonDisplayText
import com.callalin.platform.ui.auth.util.getLoginSelectorResourceId
import com.callalin.platform.ui.auth.util.showTermsAndPrivacyPolicyLinks

/**
 * The login selector's layout: a title, one button per membership type (its tag the type's
 * value), the close, login-history and terms buttons.
 */
class NUILoginSelectView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    /**
     * The tag is the membership type's value as a decimal string, for example "3".
     */
    fun interface NUILoginButtonClickListener {
        fun onClick(tag: String)
    }

    private var membershipList: List<Int> = emptyList()
    private var formerLoginType = 0
    private var loginButtonClickListener: NUILoginButtonClickListener? = null

    /**
     * A getter, not a cached field: each use searches the view tree again.
     */
    private val titleText: TextView get() = findViewById<TextView>(R.id.tvLoginSelectTitle)!!
    private val titleImage: ImageView get() = findViewById<ImageView>(R.id.ivLoginSelectTitle)!!
    private val loginButtonLayout: LinearLayout get() = findViewById<LinearLayout>(R.id.llLoginSelectButtons)!!
    private val historyButton: Button get() = findViewById<Button>(R.id.btnLoginSelectHistory)!!

    fun setTitleText(text: String) {
        titleText.text = text
    }

    fun setTitleTextVisibility(visibility: Int) {
        titleText.visibility = visibility
    }

    fun setTitleImageVisibility(visibility: Int) {
        titleImage.visibility = visibility
    }

    fun setDescriptionText(text: String) {
        findViewById<TextView>(R.id.tvLoginSelectDescription)!!.text = text
    }

    fun setMembershipList(list: List<Int>) {
        membershipList = list
    }

    fun setFormerLoginType(loginType: Int) {
        formerLoginType = loginType
    }

    fun setLoginSelectLayoutVisibility(visibility: Int) {
        this.visibility = visibility
    }

    /**
     * Lays out a button for each membership type in the current locale; the former login type's
     * button comes first.
     */
    fun updateMembershipUI(context: Context) {
        // Old buttons are removed first, so calling this again rebuilds the buttons rather than
        // adding duplicates.
        loginButtonLayout.removeAllViews()
        // Sorting by a descending boolean puts the former type (true) first, and because the sort
        // is stable the rest keep their list order: [1, 2, 3] with former type 3 becomes [3, 1,
        // 2]. A former type not in the list changes nothing, and a repeated type gets one button
        // per entry.
        membershipList.sortedByDescending { it == formerLoginType }.forEach { loginType ->
            loginButtonLayout.addView(Button(context).apply {
                tag = "$loginType"
                text = getLoginButtonDisplayText(context, loginType)
                // A resource id of -1 means there is none, and the button keeps its default
                // background.
                getLoginSelectorResourceId(loginType).takeIf { it != -1 }?.let { setBackgroundResource(it) }
                // The listener field is read on each tap, so a listener set after this call still
                // receives clicks.
                setOnClickListener { loginButtonClickListener?.onClick(tag as String) }
            })
        }
    }

    fun setOnLoginButtonClickListener(listener: NUILoginButtonClickListener) {
        loginButtonClickListener = listener
    }

    fun setOnCloseButtonClickListener(listener: () -> Unit) {
        findViewById<View>(R.id.btnLoginSelectClose)!!.setOnClickListener { listener() }
    }

    fun setLoginHistoryButtonVisibility(visibility: Int) {
        historyButton.visibility = visibility
    }

    /**
     * The cast needs the history button's parent to be a LinearLayout; with another parent it
     * throws ClassCastException.
     */
    fun setLoginHistoryButtonToRight() {
        (historyButton.layoutParams as LayoutParams).gravity = Gravity.END
    }

    fun setOnHistoryRequestClickListener(listener: OnClickListener) {
        historyButton.setOnClickListener(listener)
    }

    /**
     * Shows the terms and privacy policy links, each tagged with its own text.
     */
    fun setTermsAndPrivacyPolicy(listener: OnClickListener) = showTermsAndPrivacyPolicyLinks(this, R.id.btnLoginSelectTerms, R.id.btnLoginSelectPrivacy, listener)
}
