/*
 * Shows a list of user-consent entries that arrive as a JSON string, lets the user switch consent
 * per entry and opens the entries' external links. newInstance stores the title and the raw JSON
 * in the arguments, and onCreate parses them into userConsentInfoList. activityCreated then
 * queries the current state of every toggle entry before it attaches the adapter with two
 * callbacks. The toggle callback sends the new state and copies the returned status into every
 * entry with the same placement code. A progress overlay on the binding root blocks back presses
 * and further toggles while it is visible.
 */
package com.callalin.platform.ui.board

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Toast
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.core.networking.rpcs.inface.userconsent.model.NXPUserConsentAgreementStatus
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import com.callalin.core_ktx.core.utils.NXPNetworkUtil
import com.callalin.platform.ui.R
import com.callalin.platform.ui.base.NUIClickListener
import com.callalin.platform.ui.base.NUIDialogBase
import com.callalin.platform.ui.board.adapter.NUIUserConsentListAdapter
import com.callalin.platform.ui.common.NUIProgressBar
import com.callalin.platform.ui.common.model.NUICommonTitleBarInfo
import com.callalin.platform.ui.databinding.NuiUserConsentListViewBinding
import com.callalin.platform.ui.interfaces.NUIProgressView
import com.callalin.platform.ui.util.NUILocaleManager
import com.callalin.platform.ui.util.NUIToastUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class NUIUserConsentListDialog : NUIDialogBase(), NUIProgressView<NUIProgressBar> {
    private lateinit var title: String
    private var loadJob: Job? = null
    /**
     * Set in onCreate; the adapter receives this same list, so agreement values written by the
     * callbacks show up when a row is re-bound.
     */
    internal lateinit var userConsentInfoList: List<UserConsentInfo>

    companion object {
        const val TAG = "NUIUserConsentListDialog"
        internal const val KEY_TITLE = "title"
        internal const val KEY_USER_CONSENT_INFO = "userConsentInfo"

        fun newInstance(
            activity: Activity,
            title: String,
            userConsent: String
        ): NUIUserConsentListDialog {
            val dialog = NUIUserConsentListDialog()
            val arguments = Bundle()
            // Only the title and the consent JSON are read back in onCreate; the theme id goes in
            // the same bundle.
            arguments.putInt("android:theme", getToyDefaultTheme(activity))
            arguments.putString(KEY_TITLE, title)
            arguments.putString(KEY_USER_CONSENT_INFO, userConsent)
            dialog.arguments = arguments
            return dialog
        }
    }

    // for progressing UI
    override val progressView by lazy {
        // Starts hidden and fills its parent; showProgress and hideProgress only switch its
        // visibility.
        NUIProgressBar(activity).apply {
            layoutParams =
                FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            visibility = View.GONE
        }
    }

    // for UI
    internal val binding by lazy {
        // Inflated without a parent, and the overlay is added as the last child of the root.
        NuiUserConsentListViewBinding.inflate(LayoutInflater.from(activity), null, false).also {
            (it.root as ViewGroup).addView(progressView)
        }
    }

    // 약관 액션에 대한 콜백
    private fun dataConsentStateCallback(): (String, Boolean, Int) -> Unit = { placementCode, isConsent, position ->
        if (!isShowingProgress()){
            // The callback receives the placement code, the requested consent and the adapter
            // position of the toggled row; nothing is sent while the overlay is visible.
            showProgress()
            CoroutineScope(Dispatchers.Main).launch {
                NUIOperate.setUserConsentState(placementCode, isConsent).apply {
                    hideProgress()

                    onSuccess {
                        // Several entries can share a placement code, and each of them takes the
                        // returned status. Only the other matches are notified, for example a
                        // toggle at row 1 with the same code at row 3 refreshes row 3 alone.
                        userConsentInfoList.forEachIndexed { index, userConsentInfo ->
                            if (userConsentInfo.placementCode == placementCode) {
                                userConsentInfo.agreement = it.result.agreementStatus.value
                                if (position != index){
                                    binding.recyclerViewConsentList.adapter?.notifyItemChanged(index)
                                }
                            }
                        }
                    }
                    onFailure {
                        // On failure the stored agreement is unchanged, so re-binding the toggled
                        // row redraws it with its previous state.
                        binding.recyclerViewConsentList.adapter?.notifyItemChanged(position)

                        showErrorToast((it as NXPError).errorCode)
                    }
                }
            }
        }
    }

    /**
     * Opens the link in any app that handles ACTION_VIEW; an exception, such as no app being able
     * to open it, is logged and the dialog stays open.
     */
    private fun openExternalLinkCallback(): (String) -> Unit = { link ->
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            activity.startActivity(intent)
        } catch (ex: Exception) {
            ToyLog.dd("Exception occurred while openExternalLink :$ex")
            ex.printStackTrace()
        }
    }

    /**
     * A code that NXPNetworkUtil classifies as a network error gets the check-network text; every
     * other code gets the generic request-failed text, both taken from the localized context.
     */
    internal fun showErrorToast(code: Int) {
        val message = if (NXPNetworkUtil.isNetworkError(code)) {
            NUILocaleManager.localizedContext(applicationContext)
                .getString(R.string.npres_check_network)
        } else {
            NUILocaleManager.localizedContext(applicationContext)
                .getString(R.string.npres_request_failed)
        }
        NUIToastUtil.show(activity, message, Toast.LENGTH_LONG)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing title becomes an empty string. If the parser returns null, orEmpty turns the
        // result into an empty list.
        title = arguments!!.getString(KEY_TITLE, "")
        val userConsentInfo = arguments!!.getString(KEY_USER_CONSENT_INFO, "{}")

        // Gson needs the full List<UserConsentInfo> type at runtime because the generic argument
        // is erased.
        val type = TypeToken.getParameterized(
            List::class.java,
            UserConsentInfo::class.java
        ).type
        userConsentInfoList = NXPJsonUtil.fromObject<List<UserConsentInfo>>(userConsentInfo, type).orEmpty()
    }

    override fun activityCreated() {
        // common title bar
        binding.userConsentListTitle.setCommonTitleBarInfo(NUICommonTitleBarInfo(
            title,
            4,
            onNavigationIconClickListener = object : NUIClickListener() {
                override fun onSwallowClick(view: View) {
                    // The navigation icon of the title bar closes the dialog.
                    dismiss()
                }
            }))

        // make data
        loadJob = CoroutineScope(Dispatchers.Main).launch {
            showProgress()
            var isError = false

            // Only toggle-switch entries are queried; all other entries keep their default None
            // agreement.
            val filteredList = userConsentInfoList.filter { it.buttonType == "TOGGLE_SWITCH_BUTTON" }
            filteredList.forEach {
                // After the first failure, the remaining entries skip their requests.
                if (isError) {
                    return@forEach
                }

                NUIOperate.getUserConsentState(it.placementCode).apply {
                    onSuccess { response ->
                        // success
                        it.agreement = response.result.agreementStatus.value
                    }
                    onFailure { error ->
                        if (!isError) {
                            // The first failure marks every toggle entry as Unknown, including
                            // ones already fetched, and shows one toast; later entries are
                            // skipped.
                            isError = true
                            // 조회 대상 항목의 동의 상태를 Unknown 으로 설정
                            filteredList.forEach { userConsentInfo ->
                                userConsentInfo.agreement =
                                    NXPUserConsentAgreementStatus.Unknown.value
                            }
                            // 에러 메세지를 보여준다
                            showErrorToast((error as NXPError).errorCode)
                        }
                        return@forEach
                    }
                }
            }
            // The adapter is attached only after all queries, so the list first appears with
            // fetched or Unknown states.
            hideProgress()
            binding.recyclerViewConsentList.apply {
                adapter = NUIUserConsentListAdapter(
                    userConsentInfoList, openExternalLinkCallback(), dataConsentStateCallback()
                )
                layoutManager = LinearLayoutManager(activity.applicationContext)
                setHasFixedSize(true)
                addItemDecoration(
                    DividerItemDecoration(
                        activity.applicationContext,
                        DividerItemDecoration.VERTICAL
                    )
                )
            }
        }
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup?): View {
        return binding.root
    }

    override fun onBackPressed() {
        // Back presses are ignored while the overlay is visible, so the dialog cannot close
        // mid-request.
        if (isShowingProgress()) {
            return
        }
        super.onBackPressed()
    }

    override fun isShowingProgress(): Boolean {
        // Both supertypes declare isShowingProgress, and Kotlin requires the choice; this uses the
        // NUIProgressView version.
        return super<NUIProgressView>.isShowingProgress()
    }

    override fun onDestroyView() {
        // Cancels the initial load when the view goes away; the toggle coroutines are not held in
        // loadJob.
        loadJob?.cancel()
        super.onDestroyView()
    }

    override fun showProgress() {
        // Launching on Dispatchers.Main posts the change, so the overlay appears after the current
        // main-thread work and not immediately.
        CoroutineScope(Dispatchers.Main).launch {
            progressView.visibility = View.VISIBLE
        }
    }

    override fun hideProgress() {
        // Posted like showProgress, so a hide follows any show that was posted before it.
        CoroutineScope(Dispatchers.Main).launch {
            progressView.visibility = View.GONE
        }
    }

    /**
     * Gson model of one entry. agreement is the only mutable field, starting at None and
     * overwritten with the server's status value.
     */
    data class UserConsentInfo(
        @SerializedName("button_type") val buttonType: String,
        @SerializedName("external_button_name") val buttonName: String,
        @SerializedName("external_button_url") val buttonUrl: String,
        @SerializedName("sub_title") val subtitle: String,
        @SerializedName("consent_popup_no") val popupId: String,
        @SerializedName("description") val description: String,
        @SerializedName("consent_popup_placement_code") val placementCode: String,
        var agreement: Int = NXPUserConsentAgreementStatus.None.value,
    )
}
