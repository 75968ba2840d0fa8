/*
 * Two children share this layout, the history lines and one e-mail text, and only one is visible
 * at a time. Which one shows is driven by the isEmailInfoShown flag through a property callback. A
 * line's click only fills in the e-mail and forwards the click to onShowEmailClickListener; the
 * views switch only when the flag itself changes.
 */
package com.callalin.platform.ui.auth.history.view

import android.app.Activity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.databinding.Observable
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableInt
import com.callalin.platform.ui.R
import com.callalin.platform.ui.auth.util.getNameFromLoginType
import com.callalin.platform.ui.util.NUILocaleManager
import kr.co.callalin.npaccount.auth.result.NXPToyLoginHistoryResult
import java.text.DateFormat
import java.util.Date

/**
 * The accounts signed in on this device, one line each (login type, name, date); a line's click
 * shows that account's e-mail in place of the list until [isEmailInfoShown] is cleared.
 */
class NXPLoginHistoryListView(
    activity: Activity,
    orientation: ObservableInt,
    private val isEmailInfoShown: ObservableBoolean,
    private val onShowEmailClickListener: View.OnClickListener
) : LinearLayout(activity) {
    private val list = LinearLayout(activity).apply { this.orientation = VERTICAL }
    private val emailInfo = TextView(activity).apply { visibility = GONE }

    init {
        this.orientation = VERTICAL
        addView(list)
        addView(emailInfo)
        // The callback fires only on later changes, so until the flag changes the list shows and
        // the e-mail is hidden, as set above.
        isEmailInfoShown.addOnPropertyChangedCallback(object : Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
                list.visibility = if (isEmailInfoShown.get()) GONE else VISIBLE
                emailInfo.visibility = if (isEmailInfoShown.get()) VISIBLE else GONE
            }
        })
    }

    fun setLoginHistories(histories: List<NXPToyLoginHistoryResult.History>?) {
        list.removeAllViews()
        // A null or empty history gives a single localized "no data" line and no clickable lines.
        if (histories.isNullOrEmpty()) {
            list.addView(TextView(context).apply { text = NUILocaleManager.localizedContext(context).getString(R.string.npres_login_history_no_data) })
            return
        }
        histories.forEach { history ->
            list.addView(TextView(context).apply {
                // loginDate is read as seconds and scaled to the milliseconds Date expects, so
                // 1,000 becomes 1,000,000. The date and time format follows the device's default
                // locale.
                text = "${getNameFromLoginType(context, history.loginType)}  ${history.name}  " +
                    DateFormat.getDateTimeInstance().format(Date(history.loginDate * 1000))
                setTextColor(context.getColor(R.color.toy_on_surface))
                // The padding is in pixels, not density-scaled units.
                setPadding(0, 12, 0, 12)
                setOnClickListener { view ->
                    emailInfo.text = history.email
                    onShowEmailClickListener.onClick(view)
                }
            })
        }
    }
}
