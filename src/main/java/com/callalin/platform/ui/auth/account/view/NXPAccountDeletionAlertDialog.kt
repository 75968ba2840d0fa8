/*
 * A deletion alert whose texts, game lists and button actions are handed in through setters before
 * it is shown. createView copies those fields into the inflated layout when it builds the view.
 * Both buttons and the back key close the dialog first and then run their action. newInstance puts
 * only the theme into the arguments; everything else lives in fields.
 */
package com.callalin.platform.ui.auth.account.view

import android.app.Activity
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.callalin.platform.ui.R
import com.callalin.platform.ui.base.NUIDialogBase
import kr.co.callalin.npaccount.auth.result.model.NXPUserServiceInfo

/**
 * The alert shown before an account is deleted: its texts, the user's mobile and PC games, and a
 * confirm and a cancel button, each of which closes it.
 */
class NXPAccountDeletionAlertDialog : NUIDialogBase() {
    private var title: String? = null
    private var header: String? = null
    private var headerWarning: String? = null
    private var updateInterval: String? = null
    private var currentPlayingGames: String? = null
    private var footer: CharSequence? = null
    /**
     * Empty by default, so a list that is never set shows as empty text, because joinToString of
     * nothing gives "".
     */
    private var mobilePlayList: List<NXPUserServiceInfo> = emptyList()
    private var pcPlayList: List<NXPUserServiceInfo> = emptyList()
    private var positiveText: String? = null
    private var positiveAction: (() -> Unit)? = null
    private var negativeText: String? = null
    private var negativeAction: (() -> Unit)? = null

    fun setTitleText(text: String?) { title = text }
    fun setHeaderText(text: String?) { header = text }
    fun setHeaderWarningText(text: String?) { headerWarning = text }
    fun setUpdateIntervalText(text: String?) { updateInterval = text }
    fun setCurrentPlayingGamesText(text: String?) { currentPlayingGames = text }
    fun setMobilePlayList(list: List<NXPUserServiceInfo>) { mobilePlayList = list }
    fun setPcPlayList(list: List<NXPUserServiceInfo>) { pcPlayList = list }

    /** the question, with [highlightedText] in it shown in bold */
    fun setFooterText(questionText: String?, highlightedText: String?) {
        val question = questionText.orEmpty()
        // start is -1 when the highlight is null, empty or absent from the question. indexOf finds
        // the first match, so for "Delete this account?" and "account" start is 12 and the bold
        // span covers 12 to 19.
        val start = if (highlightedText.isNullOrEmpty()) -1 else question.indexOf(highlightedText)
        footer = SpannableStringBuilder(question).apply {
            // start is non-negative only when highlightedText is non-empty, so the non-null
            // assertion holds here; without a match the question is shown plain.
            if (start >= 0) setSpan(StyleSpan(Typeface.BOLD), start, start + highlightedText!!.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    fun setPositiveButton(text: String?, action: () -> Unit) { positiveText = text; positiveAction = action }
    fun setNegativeButton(text: String?, action: () -> Unit) { negativeText = text; negativeAction = action }

    /**
     * Each field is read once here, when the view is built.
     */
    override fun createView(inflater: LayoutInflater, container: ViewGroup?): View =
        inflater.inflate(R.layout.nxp_account_deletion_alert_dialog, container, false).apply {
            requireViewById<TextView>(R.id.tvDeletionTitle).text = title
            requireViewById<TextView>(R.id.tvDeletionHeader).text = header
            requireViewById<TextView>(R.id.tvDeletionWarning).text = headerWarning
            requireViewById<TextView>(R.id.tvDeletionUpdateInterval).text = updateInterval
            requireViewById<TextView>(R.id.tvDeletionPlayingGames).text = currentPlayingGames
            // Each game becomes a line "· title", and a game without a title gives a bare "· ".
            requireViewById<TextView>(R.id.tvDeletionMobileGames).text = mobilePlayList.joinToString("\n") { "· ${it.serviceTitle.orEmpty()}" }
            requireViewById<TextView>(R.id.tvDeletionPcGames).text = pcPlayList.joinToString("\n") { "· ${it.serviceTitle.orEmpty()}" }
            requireViewById<TextView>(R.id.tvDeletionFooter).text = footer
            requireViewById<Button>(R.id.btnDeletionConfirm).apply {
                text = positiveText
                // The dialog is dismissed before the action runs. If setPositiveButton was never
                // called, the click only closes the dialog.
                setOnClickListener { dismiss(); positiveAction?.invoke() }
            }
            requireViewById<Button>(R.id.btnDeletionCancel).apply {
                text = negativeText
                setOnClickListener { dismiss(); negativeAction?.invoke() }
            }
        }

    /** back is the cancel button */
    override fun onBackPressed() {
        // Same order as the cancel button: close first, then run the cancel action if one was set.
        dismiss()
        negativeAction?.invoke()
    }

    companion object {
        @JvmStatic
        fun newInstance(activity: Activity): NXPAccountDeletionAlertDialog = NXPAccountDeletionAlertDialog().apply {
            // Only the theme is stored in the Bundle; texts, lists and actions are plain fields
            // set after newInstance returns.
            arguments = Bundle().apply { putInt("android:theme", getToyDefaultTheme(activity)) }
        }
    }
}
