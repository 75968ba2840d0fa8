package com.callalin.platform.ui.auth.accountmenu.view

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
import com.callalin.platform.ui.util.NUILocaleManager

/**
 * The account menu's account change screen: the signed-in account, one button per membership type
 * (its tag the type's value), the back, close, login-history and terms buttons. The view's click
 * listener serves the back and membership buttons.
 */
class NUIAccountMenuChangeView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private var membershipList: List<Int> = emptyList()
    private var formerLoginType = 0
    private var clickListener: OnClickListener? = null

    private val buttonLayout: LinearLayout get() = findViewById<LinearLayout>(R.id.llAccountMenuChangeButtons)!!
    private val historyButton: Button get() = findViewById<Button>(R.id.btnAccountMenuChangeHistory)!!

    fun setAccountDescription(loginType: Int) {
        findViewById<TextView>(R.id.tvAccountMenuChangeDescription)!!.text = getLoginButtonDisplayText(NUILocaleManager.localizedContext(context), loginType)
    }

    fun setMembershipList(list: List<Int>) {
        membershipList = list
    }

    fun setFormerLoginType(loginType: Int) {
        formerLoginType = loginType
    }

    /**
     * Lays out a button for each membership type in the current locale; the former login type's
     * button comes first.
     */
    fun updateMembershipUI(context: Context) {
        buttonLayout.removeAllViews()
        membershipList.sortedByDescending { it == formerLoginType }.forEach { loginType ->
            buttonLayout.addView(Button(context).apply {
                tag = loginType
                text = getLoginButtonDisplayText(context, loginType)
                getLoginSelectorResourceId(loginType).takeIf { it != -1 }?.let { setBackgroundResource(it) }
                setOnClickListener { clickListener?.onClick(it) }
            })
        }
    }

    override fun setOnClickListener(listener: OnClickListener?) {
        clickListener = listener
        findViewById<View>(R.id.backBtn)!!.setOnClickListener(listener)
    }

    fun setTitleImageVisibility(visibility: Int) {
        findViewById<ImageView>(R.id.ivAccountMenuChangeTitle)!!.visibility = visibility
    }

    fun setCloseButtonClickListener(listener: OnClickListener) {
        findViewById<View>(R.id.btnAccountMenuChangeClose)!!.setOnClickListener(listener)
    }

    fun setLoginHistoryButtonVisibility(visibility: Int) {
        historyButton.visibility = visibility
    }

    fun setLoginHistoryButtonToRight() {
        (historyButton.layoutParams as LayoutParams).gravity = Gravity.END
    }

    fun setLoginHistoryClickListener(listener: OnClickListener) {
        historyButton.setOnClickListener(listener)
    }

    /**
     * Shows the terms and privacy policy links, each tagged with its own text.
     */
    fun setTermsAndPrivacyPolicy(listener: OnClickListener) = showTermsAndPrivacyPolicyLinks(this, R.id.btnAccountMenuChangeTerms, R.id.btnAccountMenuChangePrivacy, listener)
}
