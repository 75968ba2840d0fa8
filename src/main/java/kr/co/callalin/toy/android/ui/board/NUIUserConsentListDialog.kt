/*
 * Shows a dialog listing user-consent entries that arrive as a JSON string, loads the current
 * agreement state of some entries from the server and lets the user change a consent. onCreate
 * decodes the arguments into userConsentInfoList, and createView inflates the binding.
 * activityCreated sets up the title bar, queries NXBoardManager one entry at a time inside a
 * coroutine scope, and then attaches the adapter on the main dispatcher. The adapter reports taps
 * through dataUserSettingListener, which posts the new state and writes the result into the same
 * list objects the adapter shows. onDestroyView cancels the scope and drops the binding.
 */
package kr.co.callalin.toy.android.ui.board

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.reflect.TypeToken
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.networking.rpcs.inface.userconsent.model.NXPUserConsentAgreementStatus
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import com.callalin.core_ktx.core.utils.NXPNetworkUtil
import com.callalin.core_ktx.core.utils.NXPToastUtil
import com.callalin.core_ktx.localization.NXPLocaleManager
import com.callalin.npaccount.R
import com.callalin.npaccount.databinding.NuiUserConsentListViewBinding
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kr.co.callalin.mdev.android.view.listener.NXClickListener
import kr.co.callalin.npaccount.board.NXBoardManager
import kr.co.callalin.npaccount.board.result.NXPUserConsentStateResult
import kr.co.callalin.toy.android.ui.NPDialogBase
import kr.co.callalin.toy.android.ui.board.adapter.NUIUserConsentListAdapter
import kr.co.callalin.toy.android.ui.board.view.NXPDataUserSettingListener
import kr.co.callalin.toy.android.ui.common.model.NXPCommonTitleBarInfo

class NUIUserConsentListDialog : NPDialogBase() {

    /**
     * One row of the consent list as decoded from JSON; defaults cover fields missing from the
     * JSON. agreement is var because status results are written into the same instance the adapter
     * displays, instead of replacing the list.
     */
    data class UserConsentInfo(
        val buttonType: Int = 0,
        val buttonName: String = "",
        val externalLink: String = "",
        val subtitle: String = "",
        val popupId: String = "",
        val description: String = "",
        var agreement: Int = NXPUserConsentAgreementStatus.None.value,
        val placementCode: String = "",
    )

    companion object {
        const val KEY_TITLE = "title"
        const val KEY_USER_CONSENT_INFO = "userConsentInfo"
        var titleName: String = ""

        /**
         * The title and the raw consent JSON go into the arguments, which onCreate reads back. The
         * JSON must be an array of UserConsentInfo objects.
         */
        fun newInstance(
            activity: Activity,
            title: String,
            userConsent: String
        ): NUIUserConsentListDialog {
            val frag = NUIUserConsentListDialog()
            val args = Bundle()
            args.putInt(
                "android:theme",
                NPDialogBase.getToyDefaultTheme(activity)
            )
            args.putString(KEY_TITLE, title)
            args.putString(KEY_USER_CONSENT_INFO, userConsent)
            frag.arguments = args
            return frag
        }
    }

    private lateinit var title: String
    private var binding: NuiUserConsentListViewBinding? = null
    private var mainScope: CoroutineScope? = null

    /**
     * Assigned in onCreate; reading it earlier throws. The adapter receives this same list, so
     * in-place agreement changes show up when rows are rebound.
     */
    lateinit var userConsentInfoList: List<UserConsentInfo>

    @Suppress("DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        title = arguments.getString(KEY_TITLE, "")
        // If NXPJsonUtil returns null, the list falls back to empty, so the later loops and the
        // adapter see zero rows.
        userConsentInfoList = NXPJsonUtil.fromObject(
            arguments.getString(KEY_USER_CONSENT_INFO, "{}"),
            TypeToken.getParameterized(List::class.java, UserConsentInfo::class.java).type
        ) ?: listOf()
    }

    override fun createView(): View? {
        binding =
            (DataBindingUtil.inflate(
                LayoutInflater.from(activity),
                R.layout.nui_user_consent_list_view,
                null,
                false
            ) as NuiUserConsentListViewBinding)

        return binding?.root
    }

    /**
     * Callbacks the adapter invokes for link taps and consent toggles. They reach back into
     * userConsentInfoList and the RecyclerView through this dialog.
     */
    val dataUserSettingListener = object : NXPDataUserSettingListener {
        override fun openExternalLink(link: String) {

            try {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

                activity.startActivity(intent)
            } catch (e: java.lang.Exception) {
                ToyLog.e("Exception occurred while openExternalLink :$e")
                e.printStackTrace()
            }

        }

        override fun setDataConsentState(
            placementCode: String,
            isConsent: Boolean,
            position: Int
        ) {
            // A second toggle is ignored while the progress dialog is up, so only one state change
            // is in flight from this dialog at a time.
            if (isShowingProgressDialog()) {
                return
            }

            showProgressDialog()

            NXBoardManager.getInstance()
                .setUserConsentState(activity.applicationContext, placementCode, isConsent) {
                    dismissProgressDialog()

                    // The entry's agreement is left unchanged on failure, so rebinding the tapped
                    // row redraws it from the old value.
                    if (it.errorCode != NXToyErrorCode.SUCCESS.code) {
                        binding?.recyclerViewConsentList?.adapter?.notifyItemChanged(
                            position
                        )
                        showErrorToast(it.errorCode)
                    } else {
                        // On success, every entry sharing the placementCode gets the new status,
                        // but only rows other than the tapped one are notified. Example: entries
                        // at indices 1 and 3 share a code and the user taps 1; both get the new
                        // status, and only row 3 is redrawn.
                        for ((index, userConsentInfo) in userConsentInfoList.withIndex()) {
                            if (userConsentInfo.placementCode == placementCode) {
                                userConsentInfo.agreement = it.result.agreementStatus
                                if (position != index) {
                                    binding?.recyclerViewConsentList?.adapter?.notifyItemChanged(
                                        index
                                    )
                                }
                            }
                        }
                    }
                }
        }
    }

    /** 서버 결과를 기다리기 위한 멀티스레드 처리 코드 */
    private suspend fun getUserConsentState(placement: String): NXPUserConsentStateResult {
        // Turns the callback API into a suspend call so activityCreated can query entries in
        // sequence. If the scope is cancelled before the callback fires, the coroutine ends and
        // the late resume has no effect.
        return suspendCancellableCoroutine { continuation ->
            NXBoardManager.getInstance()
                .getUserConsentState(activity.applicationContext, placement) {
                    continuation.resume(it)
                }
        }
    }

    private fun showErrorToast(errorCode: Int) {
        val message: String
        // Network errors get the connection-check message; every other error code gets the generic
        // failure message.
        if (NXPNetworkUtil.isNetworkError(errorCode)) {
            message =
                NXPLocaleManager.getInstance(activity.applicationContext)
                    .getString(R.string.npres_check_network)
        } else {
            message =
                NXPLocaleManager.getInstance(activity.applicationContext)
                    .getString(R.string.npres_request_failed)
        }
        NXPToastUtil.show(
            activity,
            message,
            Toast.LENGTH_LONG
        )
    }

    override fun activityCreated() {
        binding?.let {
            it.userConsentListTitle.setCommonTitleBarInfo(
                NXPCommonTitleBarInfo(
                    title,
                    4,
                    closeBtnClickListener = object : NXClickListener() {
                        override fun onSwallowClick(v: View) {
                            // The close button dismisses the dialog, which leads to onDestroyView
                            // cancelling any pending loads.
                            this@NUIUserConsentListDialog.dismiss()
                        }
                    }
                )
            )

            // The scope is kept in a field so onDestroyView can cancel it.
            val mainScope = CoroutineScope(Dispatchers.IO)
            this@NUIUserConsentListDialog.mainScope = mainScope

            mainScope.launch {
                this@NUIUserConsentListDialog.showProgressDialog()

                // Only entries whose buttonType is 2 are queried. All others keep the agreement
                // value decoded from the JSON.
                val btns = userConsentInfoList.filter { it.buttonType == 2 }

                /** 데이터 설정 및 유효성 검증 */
                for (userConsentInfo in btns) {

                    // Requests run one after another in list order; each waits for the previous
                    // callback.
                    val result = getUserConsentState(userConsentInfo.placementCode)
                    // The first failure marks every queried entry Unknown, including ones already
                    // filled in, and stops the loop. Example: with three such entries and a
                    // failure on the second, all three become Unknown and the third is never
                    // requested.
                    if (result.errorCode != NXToyErrorCode.SUCCESS.code) {
                        for (info in btns) {
                            info.agreement = NXPUserConsentAgreementStatus.Unknown.value
                        }
                        showErrorToast(result.errorCode)
                        break
                    } else {
                        userConsentInfo.agreement = result.result.agreementStatus
                    }
                }

                this@NUIUserConsentListDialog.dismissProgressDialog()

                // The adapter is attached only after loading ends, on the main thread, because
                // views must be touched there. Being a child of mainScope, this step is skipped if
                // the scope is cancelled first.
                launch(Dispatchers.Main) {
                    val recyclerview = it.recyclerViewConsentList

                    recyclerview.adapter = NUIUserConsentListAdapter(
                        activity.applicationContext,
                        userConsentInfoList,
                        dataUserSettingListener
                    )
                    recyclerview.layoutManager = LinearLayoutManager(activity.applicationContext)
                    recyclerview.setHasFixedSize(true)
                    recyclerview.addItemDecoration(
                        DividerItemDecoration(
                            activity.applicationContext,
                            DividerItemDecoration.VERTICAL
                        )
                    )
                }
            }
        }
    }

    override fun onBackPressed() {
        // Back is ignored while the progress dialog is showing, so the dialog cannot be closed
        // mid-request this way.
        if (isShowingProgressDialog()) {
            return
        }
        super.onBackPressed()
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Cancelling stops any pending state queries and the adapter setup before the binding they
        // use is cleared.
        mainScope?.cancel()
        mainScope = null

        binding = null
    }
}
