/*
 * Shows a list of advertising consent switches (ad push, night push, phone number collection,
 * email collection and, on Android 12 and later, an exact alarm guide row) and sends each change
 * to the server. Loading happens in two steps: activityCreated fetches the push policies through
 * NUIPush, then displayedAdInformationPolicies asks policyManagerDelegate for the policy list and
 * builds NUIAdInformationItem rows keyed by view order. A tap flips the row's isChecked at once
 * and is routed by view order to a handler. The handler may run terms agreement, a permission
 * notice or a phone number lookup before the server call, and it flips the row back and redraws it
 * if any step fails. pushPolicies, the four NXPPolicy fields and adInformationItems are shared by
 * all handlers, and both delegates must be assigned before the policy list loads.
 */
package com.callalin.platform.ui.push

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlarmManager
import android.content.Context
import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.callalin.core_ktx.core.android.NXPApplicationConfigManager
import com.callalin.core_ktx.core.utils.preference.NXPCommonPreferenceController as NXToyCommonPreferenceController
import com.callalin.core.push.NXPPolicy
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core.session.NXToySessionManager
import com.callalin.core.session.model.NXToyTerm
import com.callalin.core_ktx.core.utils.NXPStringUtil as NXStringUtil
import com.callalin.core_ktx.auth.NXPAuthenticationEnvironment
import com.callalin.core_ktx.auth.terms.NXPTerms
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.Push
import com.callalin.core_ktx.core.utils.NXPDateUtil
import com.callalin.core_ktx.core.utils.NXPGooglePlayGamesUtil
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import com.callalin.core_ktx.core.utils.NXPTelephonyUtil
import com.callalin.core_ktx.localization.NXPLocaleManager
import com.callalin.platform.ui.R
import com.callalin.platform.ui.base.NUIDialogBase
import com.callalin.platform.ui.base.setOnSwallowClickListener
import com.callalin.platform.ui.common.NUIAlertDialog
import com.callalin.platform.ui.common.NUIProgressBar
import com.callalin.platform.ui.databinding.NuiSimpleRecyclerViewBinding
import com.callalin.platform.ui.interfaces.NUIProgressView
import com.callalin.platform.ui.model.NUIError
import com.callalin.platform.ui.policy.permission.NUIRuntimePermission
import com.callalin.platform.ui.util.NUILocaleManager
import com.callalin.platform.ui.util.NUIToastUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Serves as its own progress view host and as the adapter's click listener, so every row toggle
 * arrives in onClickItem.
 */
class NUIAdInformationDialog: NUIDialogBase(), NUIProgressView<NUIProgressBar>,
    NUIAdInformationListAdapter.ItemClickListener {

    companion object {
        const val KEY_OPTIONS = "nxp_push_option"
        const val TAG: String = "NUIAdInformationDialog"

        /**
         * The theme from getToyDefaultTheme goes into the arguments under "android:theme", and the
         * option goes under KEY_OPTIONS, where createView reads it back for the title and row
         * labels.
         */
        fun newInstance(activity : Activity, option: NUIPushMenuOption) : NUIAdInformationDialog {

            val dialog = NUIAdInformationDialog()
            val bundle = Bundle()
            bundle.putInt("android:theme", getToyDefaultTheme(activity))
            bundle.putParcelable(KEY_OPTIONS, option)
            dialog.arguments = bundle

            return dialog
        }
    }

    /**
     * Read only by makeFormattedMessage to pick the company name; null falls through to the
     * configured default name.
     */
    var currentAuthenticationEnvironment : NXPAuthenticationEnvironment? = null

    /**
     * Invoked from onBackPressed with NUIError(0, "", "") when the dialog closes while no progress
     * is showing.
     */
    var resultListener: ((NUIError) -> Unit)? = null
    /**
     * Filled by activityCreated; its adPolicy and nightPolicy enable flags decide whether the ad
     * and night push rows are checked, and the push handlers change them before each server call
     * and restore them on failure.
     */
    private var pushPolicies: NUIPushPolicies? = null
    /**
     * These four fields hold the server policies of types 2, 1, 4 and 5 found while loading, and
     * null means that type was not returned; after a successful change their status is updated, so
     * the next tap on the phone or email row picks delete when it is 1 and put otherwise.
     */
    private var emailPolicy: NXPPolicy? = null
    private var phoneNumberPolicy: NXPPolicy? = null
    private var adPushPolicy: NXPPolicy? = null
    private var nightPushPolicy: NXPPolicy? = null

    /**
     * Filled in createView from the option labels, falling back to localized strings when a label
     * is null or blank.
     */
    private var adPushTitle = ""
    private var nightPushTitle = ""
    private var phoneNumberCollectionTitle = ""
    private var emailCollectionTitle = ""

    /**
     * Inflated on first use with getActivity(), which first happens in createView.
     */
    private val binding: NuiSimpleRecyclerViewBinding by lazy {
        NuiSimpleRecyclerViewBinding.bind(View.inflate(getActivity(), R.layout.nui_simple_recycler_view, null))
    }

    /**
     * Built over adInformationItems on first access; sortList later assigns that same list to the
     * adapter's itemList.
     */
    private val adInformationListAdapter: NUIAdInformationListAdapter by lazy {
        NUIAdInformationListAdapter(adInformationItems, this)
    }

    /**
     * For every row except the exact alarm guide (view order 5), a callback whose switch state
     * already equals the item's isChecked is ignored, so only a real change goes on; the guide row
     * is always let through. View order 5 has no branch below, so for it only the flip and the
     * re-enable delay run.
     */
    override fun onClickItem(v: CompoundButton?, adInformationItem: NUIAdInformationItem) {
        // view order 5: exact alarm guide
        if (adInformationItem.adInformationViewOrder != 5 && v != null && v.isChecked == adInformationItem.isChecked) {
            return
        }
        // The switch stays disabled for 600 ms, so repeat taps in that window are dropped; for
        // example, a second tap 300 ms after the first hits a disabled switch.
        v?.isEnabled = false
        // The flip happens before the server call, which is why every failure path below flips
        // isChecked again and redraws the row at its indexOf position.
        adInformationItem.isChecked = !adInformationItem.isChecked

        when (adInformationItem.adInformationViewOrder) {
            1 -> onClickAdPushButton(adInformationItem)
            2 -> onClickNightPushButton(adInformationItem)
            3 -> onClickSmsButton(adInformationItem)
            4 -> onClickEmailButton(adInformationItem)
        }

        // Re-enabling runs on the main dispatcher because it touches the view.
        CoroutineScope(Dispatchers.Main).launch {
            delay(600)
            v?.isEnabled = true
        }
    }

    /**
     * After sortList these rows are in view order; the handlers find a row's position with indexOf
     * on this list.
     */
    private val adInformationItems = arrayListOf<NUIAdInformationItem>()

    /**
     * A full-size overlay that starts hidden and is added on top of the list in createView;
     * isShowingProgress is used elsewhere to block a second terms dialog and to block closing.
     */
    override val progressView: NUIProgressBar by lazy{
        val progressBar = NUIProgressBar(getActivity())
        val progressLp = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT)
        progressBar.layoutParams = progressLp
        progressBar.visibility = View.GONE
        return@lazy progressBar
    }

    /**
     * Both are lateinit and are read only inside loading and click handlers, so the caller must
     * set them before the policy list loads.
     */
    lateinit var policyManagerDelegate: PolicyManagerDelegate
    lateinit var termsManagerDelegate: TermsManagerDelegate

    // policy status 1: on
    private fun checkPolicyStatus(status: Int): Boolean {
        val checked = when(status) {
            1 -> true
            else -> false
        }
        return checked
    }

    /**
     * Adds the row only on API 31 and later, checked according to
     * AlarmManager.canScheduleExactAlarms; on older versions nothing is added. onResume refreshes
     * its checked state later.
     */
    private fun addExactAlarmGuide(activity : Activity) {
        // Android 12 버전 이상 알람 권한 가이드 추가
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val alarmManager = activity.getSystemService(Context.ALARM_SERVICE) as AlarmManager;
            val title = NUILocaleManager.localizedContext(activity).getString(R.string.npres_exact_alarm_msg)
            val description = NUILocaleManager.localizedContext(activity).getString(R.string.npres_exact_alarm_permission_desc)
            val isChecked = alarmManager.canScheduleExactAlarms()
            adInformationItems.add(
                NUIAdInformationItem(5, title, description, isChecked)
            )
        }
    }
    /**
     *    1. 서버로 부터 Policies 리스트 조회
     *    2. Policies의 타입에 따라 타이틀 조절
     *    3. 광고 수신 동의 Policy가 없을 경우 기본 광고 푸시 항목 추가
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun displayedAdInformationPolicies() {
        // Needs pushPolicies to be set already, because the ad and night rows take their checked
        // state from it rather than from the server status.
        val activity = getActivity()

        if (activity == null) {
            ToyLog.dd("In displayedAdInformationPolicies, activity is null")
            return
        }
        showProgress()

        // On an error the alert's confirm button and cancel both close the dialog through
        // onBackPressed, because showAlertDialog falls back to the click listener on cancel.
        policyManagerDelegate.getPolicyListV2(activity.applicationContext) { error, policies ->
            hideProgress()

            if (error.code != NXToyErrorCode.SUCCESS.code) {
                showAlertDialog(error.message, View.OnClickListener {
                    onBackPressed()
                })
            } else if (policies.isEmpty()) {
                ToyLog.dd("policyList is empty. policyList:$policies")

                // For example, adPolicy.enable true gives status 1 and a checked row, while enable
                // false or a null adPolicy gives status 2 and an unchecked row.
                val status = if (pushPolicies?.adPolicy?.enable == true) 1 else 2
                val isChecked = checkPolicyStatus(status)
                adInformationItems.add(
                    NUIAdInformationItem(1, adPushTitle, "", isChecked)
                )
                addExactAlarmGuide(activity)
                // Exact Alarm Guide만 추가되었을 경우 강제로 listview refresh 필요
                adInformationListAdapter.notifyDataSetChanged()
            } else {
                policies.forEach { policy ->
                    val type = policy.type
                    val status = policy.status
                    // policy type 1: phone number, 2: email, 4: ad push, 5: night push
                    when (type) {
                        // A phone number policy becomes row order 3, checked when its server
                        // status is 1.
                        1 -> {
                            this.phoneNumberPolicy = policy
                            val isChecked = checkPolicyStatus(status)
                            adInformationItems.add(
                                NUIAdInformationItem(3, phoneNumberCollectionTitle, "", isChecked)
                            )
                        }
                        // An email policy becomes row order 4, checked when its server status is
                        // 1.
                        2 -> {
                            this.emailPolicy = policy
                            val isChecked = checkPolicyStatus(status)
                            adInformationItems.add(
                                NUIAdInformationItem(4, emailCollectionTitle, "", isChecked)
                            )
                        }
                        // The server status is overwritten from the local ad push flag, so the row
                        // follows that flag; for example, server status 1 with adPolicy.enable
                        // false becomes status 2 and an unchecked row.
                        4 -> {
                            this.adPushPolicy = policy

                            // pushPolicies.adPolicy.enable 값을 기준으로 policy의 status 값 결정.
                            val isAdPolicyDataChecked = pushPolicies?.adPolicy?.enable

                            if (isAdPolicyDataChecked == true) {
                                policy.status = 1
                            } else {
                                policy.status = 2
                            }
                            val title = adPushTitle;
                            val isChecked = checkPolicyStatus(this.adPushPolicy?.status?:2)
                            adInformationItems.add(
                                NUIAdInformationItem(1, title, "", isChecked)
                            )
                        }
                        // Same rule as type 4, but using nightPolicy.enable and row order 2.
                        5 -> {
                            this.nightPushPolicy = policy

                            // pushPolicies.nightPolicy.enable 값을 기준으로 policy의 status 값 결정.
                            val isNightPolicyDataChecked = pushPolicies?.nightPolicy?.enable

                            if (isNightPolicyDataChecked == true) {
                                policy.status = 1
                            } else {
                                policy.status = 2
                            }

                            val isChecked = checkPolicyStatus(policy.status)
                            adInformationItems.add(
                                NUIAdInformationItem(2, nightPushTitle, "", isChecked)
                            )
                        }
                        else -> {
                            // Nothing to do
                        }
                    }
                }
                // When the server sent no type 4 policy, an ad push row is still added from the
                // local flag, so this branch always ends with an ad push row.
                if (adPushPolicy == null) {
                    val status = if (pushPolicies?.adPolicy?.enable == true) 1 else 2
                    val title = adPushTitle;
                    val isChecked = checkPolicyStatus(status)
                    adInformationItems.add(
                        NUIAdInformationItem(1, title, "", isChecked)
                    )
                }
                // With ad push explicitly off, the night push row is disabled and unchecked; a
                // null adPolicy does not trigger this.
                if (pushPolicies?.adPolicy?.enable == false) {
                    setEnabledNightPushPolicy(false)
                }
                // The guide row is appended last, and sorting then gives ad push (1), night (2),
                // phone (3), email (4), guide (5) for whichever rows exist.
                addExactAlarmGuide(activity)

                // 동의 아이템들 정렬 순서 정리 (view order 기준으로 정렬)
                sortList()
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun setEnabledNightPushPolicy(enabled: Boolean) {
        // Acts only on the first row with view order 2 and returns after it; with no such row
        // nothing happens. Disabling also forces the row unchecked, while enabling leaves
        // isChecked as it is.
        adInformationItems.forEachIndexed { index, item ->
            if(item.adInformationViewOrder == 2) {
                item.isEnabled = enabled
                if(!enabled) {
                    item.isChecked = false
                }
                // The item is written back into the adapter's itemList and only that position is
                // redrawn.
                var changeIndex = adInformationListAdapter.itemList.indexOfFirst {
                    it.adInformationViewOrder == item.adInformationViewOrder
                }

                adInformationListAdapter.itemList[changeIndex] = item
                adInformationListAdapter.notifyItemChanged(changeIndex)
                return
            }
        }
    }

    /**
     * Marks isAgree = 1, in place, on each original term whose termID appears in the policy's
     * terms, and returns the same list, or an empty list when it is null. For example, login terms
     * 10, 11, 12 and policy terms 11 leave only term 11 marked as agreed.
     */
    private fun changeTermsAgreementStatus(originalTermsList: List<NXToyTerm>?, policyTermsList: List<NXToyTerm>?): List<NXToyTerm> {
        val termsMap = mutableMapOf<Int, NXToyTerm>()

        if(policyTermsList != null) {
            policyTermsList.forEach {
                termsMap.put(it.termID, it)
            }
        }

        if(originalTermsList != null) {
            originalTermsList.forEach {
                if(termsMap.containsKey(it.termID)) {
                    it.isAgree = 1
                }
            }
        }
        return originalTermsList?: emptyList()
    }

    /**
     * Taken from the current session each time; null becomes an empty list.
     */
    private fun loginTermsList(): List<NXToyTerm> {
        val session = NXToySessionManager.getInstance().session
        return session.loginTermsList?: emptyList()

    }

    private fun onClickSmsButton(adInformationItem: NUIAdInformationItem) {
        // When isHpePlatform reports true, phone collection is refused with a toast and the row is
        // flipped back before any policy work.
        if (NXPGooglePlayGamesUtil.isHpePlatform(applicationContext)) {
            ToyLog.dd("Not supported permission with GPG platform")
            val activity = getActivity()
            val errorMessage = NUILocaleManager.localizedContext(activity).getString(R.string.npres_common_not_supported_env)
            showToastWithPolicyEnabledError(errorMessage)
            val position = adInformationItems.indexOf(adInformationItem)
            adInformationItem.isChecked = !adInformationItem.isChecked
            adInformationListAdapter.notifyItemChanged(position, adInformationItem)
            return
        }

        // Shared by put and delete. On success the returned status is stored in phoneNumberPolicy,
        // so a stored 1 makes the next tap delete, and the alert shows the on or off message with
        // company name and date.
        val putPolicyCallback: (NUIError, Int, Int, Int) -> Unit = { error, policy, _, _ ->
            hideProgress()
            ToyLog.dd("validate policy result : $error")
            if (error.code != NXToyErrorCode.SUCCESS.code) {
                showAlertDialog(NUILocaleManager.localizedContext(getActivity()).getString(R.string.npres_push_sms_error))
                val position = adInformationItems.indexOf(adInformationItem)
                adInformationItem.isChecked = !adInformationItem.isChecked
                adInformationListAdapter.notifyItemChanged(position, adInformationItem)
            } else {
                phoneNumberPolicy?.status = policy
                val receiveMessageId = if (policy == 1) R.string.npres_phone_collect_on else R.string.npres_phone_collect_off
                showAlertDialog(makeFormattedMessage(receiveMessageId))
            }
        }
        val loginTermsList = loginTermsList()
        // The result steers the branches below: 0 refuses, 2 opens the terms dialog, and any other
        // value goes on to the permission check.
        val policyStatus = policyManagerDelegate.getPolicyStatus(loginTermsList, this.phoneNumberPolicy!!)

        // API 29 and lower check READ_PHONE_STATE, while API 30 and later check
        // READ_PHONE_NUMBERS.
        val isGrantedPermission =
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            NUIRuntimePermission.checkGrantedPermission(getActivity(), android.Manifest.permission.READ_PHONE_STATE)
        } else {
            NUIRuntimePermission.checkGrantedPermission(getActivity(), android.Manifest.permission.READ_PHONE_NUMBERS)
        }

        // After the permission flow, a failure flips the row back and clears the phone number flag
        // for the session user. Success deletes the policy when its status is 1 and puts it
        // otherwise, with progress shown again until putPolicyCallback hides it.
        val getPhoneNumberAfterGrantPermissionCallback: (NUIError, String) -> Unit = callback@{ error, phoneNumber ->
            hideProgress()
            if (error.code != NXToyErrorCode.SUCCESS.code) {
                val errorMessage = NUILocaleManager.localizedContext(getActivity())!!.getString(R.string.npres_phone_number_not_using_msg)
                showToastWithPolicyEnabledError(errorMessage)
                val position = adInformationItems.indexOf(adInformationItem)
                adInformationItem.isChecked = !adInformationItem.isChecked
                adInformationListAdapter.notifyItemChanged(position, adInformationItem)

                NXToyCommonPreferenceController.getInstance().setPhoneNumberFlag(NXToySessionManager.getInstance().session.userId, false)
                return@callback
            }
            if (phoneNumberPolicy != null && phoneNumberPolicy!!.status == 1) {
                policyManagerDelegate.deletePhoneNumberPolicy(phoneNumber, putPolicyCallback)
            } else {
                policyManagerDelegate.putPhoneNumberPolicy(phoneNumber, putPolicyCallback)
            }
            // Handle the phone number after permission is granted
            showProgress()
        }

        // A null or success result from the permission notice fetches the phone number; any other
        // error goes to the failure path with an empty number.
        val termsCallback: (NUIError?) -> Unit = { error ->
            if (error != null && error.code != NXToyErrorCode.SUCCESS.code) {
                getPhoneNumberAfterGrantPermissionCallback.invoke(error, "")
            } else {
                showProgress()
                policyManagerDelegate.getPhoneNumberAfterGrantPermission(getActivity(), getPhoneNumberAfterGrantPermissionCallback)
            }
        }
        // policy status 0: terms not in use, 2: terms not agreed
        if (policyStatus == 0) {
            val errorMessage = NUILocaleManager.localizedContext(getActivity())!!.getString(R.string.npres_policy_terms_not_using_msg)
            showToastWithPolicyEnabledError(errorMessage)
            val position = adInformationItems.indexOf(adInformationItem)
            adInformationItem.isChecked = !adInformationItem.isChecked
            adInformationListAdapter.notifyItemChanged(position, adInformationItem)
        } else if (policyStatus == 2) {
            // Progress already showing means another request or terms dialog is in flight, so this
            // tap is undone instead of opening a second terms dialog.
            if (isShowingProgress()) {
                val position = adInformationItems.indexOf(adInformationItem)
                adInformationItem.isChecked = !adInformationItem.isChecked
                adInformationListAdapter.notifyItemChanged(position, adInformationItem)
                return
            }

            // 약관 동의 필요 시 sms 약관 동의 팝업 띄우기
            showProgress()
            // The policy's terms are rebuilt from the login terms and stored on the policy before
            // the agreement dialog is shown with them.
            val tempList = policyManagerDelegate.getPolicyTermsListFromLoginTermsList(loginTermsList, phoneNumberPolicy)
            phoneNumberPolicy?.termsList = tempList
            termsManagerDelegate.showTermsAgreementFromPolicyDialog(getActivity(), phoneNumberPolicy?.termsList, loginTermsList) { error ->
                // 팝업 결과 체크
                hideProgress()
                // The result is handled three ways: a failed phone lookup gives a toast and
                // revert, success moves on to the permission notice and then termsCallback, and
                // any other code gives an alert and revert.
                when (error.code) {
                    NXToyErrorCode.FAILED_GET_PHONE_NUMBER.code -> {
                        val errorMessage = NUILocaleManager.localizedContext(getActivity())!!.getString(R.string.npres_phone_number_not_using_msg)
                        showToastWithPolicyEnabledError(errorMessage)
                        var position = adInformationItems.indexOf(adInformationItem)
                        adInformationItem.isChecked = !adInformationItem.isChecked
                        adInformationListAdapter.notifyItemChanged(position, adInformationItem)
                    }
                    NXToyErrorCode.SUCCESS.code -> {
                        policyManagerDelegate.showPermissionNoticeDialog(getActivity(), termsCallback)
                    }
                    else -> {
                        showAlertDialog(NUILocaleManager.localizedContext(getActivity())!!.getString(R.string.npres_push_sms_error))
                        var position = adInformationItems.indexOf(adInformationItem)
                        adInformationItem.isChecked = !adInformationItem.isChecked
                        adInformationListAdapter.notifyItemChanged(position, adInformationItem)
                    }
                }
            }
        } else if (!isGrantedPermission) {
            // Terms are already agreed but the permission is missing, so only the permission
            // notice is shown before the number is read.
            policyManagerDelegate.showPermissionNoticeDialog(getActivity(), termsCallback)
        } else {
            // Permission is already granted, so the number is read directly, and an empty result
            // means it cannot be used.
            val phoneNumber = NXPTelephonyUtil.getPhoneNumber(applicationContext)
            if (phoneNumber.isEmpty()) {
                //값이 없는 경우(phone number를 사용할 수 없는 경우)
                val errorMessage = NUILocaleManager.localizedContext(getActivity())!!.getString(R.string.npres_phone_number_not_using_msg)
                showToastWithPolicyEnabledError(errorMessage)
                val position = adInformationItems.indexOf(adInformationItem)
                adInformationItem.isChecked = !adInformationItem.isChecked
                adInformationListAdapter.notifyItemChanged(position, adInformationItem)
            } else {
                showProgress()
                if (phoneNumberPolicy != null && phoneNumberPolicy!!.status == 1) {
                    policyManagerDelegate.deletePhoneNumberPolicy(phoneNumber, putPolicyCallback)
                } else {
                    policyManagerDelegate.putPhoneNumberPolicy(phoneNumber, putPolicyCallback)
                }
            }
        }
    }

    /**
     * Turning email off skips every check and deletes at once. Turning it on goes through four
     * checks in order: terms not in use, no email on the session, terms not agreed (dialog, then
     * put), and otherwise a direct put.
     */
    private fun onClickEmailButton(adInformationItem: NUIAdInformationItem) {
        val putPolicyCallback: (NUIError, Int, Int, Int) -> Unit = { error, policy, _, _ ->
            hideProgress()
            ToyLog.dd("validate policy result : $error");
            if (error.code != NXToyErrorCode.SUCCESS.code) {
                showAlertDialog(NUILocaleManager.localizedContext(getActivity())!!.getString(R.string.npres_push_sms_error))
                val position = adInformationItems.indexOf(adInformationItem)
                adInformationItem.isChecked = !adInformationItem.isChecked
                adInformationListAdapter.notifyItemChanged(position, adInformationItem)
            } else {
                emailPolicy?.status = policy
                val receiveMessageId = if (policy == 1) R.string.npres_email_receive_on else R.string.npres_email_receive_off
                showAlertDialog(makeFormattedMessage(receiveMessageId))
            }
        }

        // A null session email becomes "", so the emptiness check below covers both.
        val email = NXToySessionManager.getInstance().session.emailId ?: ""
        // Status 1 means collection is on, so this tap turns it off.
        if (emailPolicy != null && emailPolicy!!.status == 1) {
            // 이메일 수신 동의 해제
            showProgress()
            policyManagerDelegate.deleteEmailPolicy(email, putPolicyCallback)
            return
        }

        val loginTermsList = loginTermsList()
        // emailPolicy is dereferenced here, on the turning-on path.
        val policyStatus = policyManagerDelegate.getPolicyStatus(loginTermsList, emailPolicy!!)

        // policy status 0: terms not in use, 2: terms not agreed
        if (policyStatus == 0) {
            val errorMessage = NUILocaleManager.localizedContext(getActivity())!!.getString(R.string.npres_policy_terms_not_using_msg)
            showToastWithPolicyEnabledError(errorMessage)
            val position = adInformationItems.indexOf(adInformationItem)
            adInformationItem.isChecked = !adInformationItem.isChecked
            adInformationListAdapter.notifyItemChanged(position, adInformationItem)
            return
        }

        // Checked after the terms-not-in-use case, so an account without an email gets the terms
        // message first when terms are unused.
        if (email.isEmpty()) {
            ToyLog.dd("No email to collect.")
            val errorMessage = NUILocaleManager.localizedContext(getActivity())!!.getString(R.string.npres_email_can_not_activated_reception)
            showToastWithPolicyEnabledError(errorMessage)
            val position = adInformationItems.indexOf(adInformationItem)
            adInformationItem.isChecked = !adInformationItem.isChecked
            adInformationListAdapter.notifyItemChanged(position, adInformationItem)
            return
        }

        if (policyStatus == 2) {
            if (isShowingProgress()) {
                val position = adInformationItems.indexOf(adInformationItem)
                adInformationItem.isChecked = !adInformationItem.isChecked
                adInformationListAdapter.notifyItemChanged(position, adInformationItem)
                return
            }
            // 약관 동의 필요 시 Email 수신 동의 약관 동의 팝업 띄우기
            showProgress()
            val tempList = policyManagerDelegate.getPolicyTermsListFromLoginTermsList(loginTermsList, emailPolicy)
            emailPolicy?.termsList = tempList
            termsManagerDelegate.showTermsAgreementFromPolicyDialog(getActivity(), emailPolicy?.termsList, loginTermsList) { error ->
                // 팝업 결과 체크
                hideProgress()
                when (error.code) {
                    NXToyErrorCode.SUCCESS.code -> {
                        // Handle success case
                        policyManagerDelegate.putEmailPolicy(email, putPolicyCallback)
                        showProgress()
                    }
                    else -> {
                        // Handle error case
                        showAlertDialog(NUILocaleManager.localizedContext(getActivity())!!.getString(R.string.npres_push_sms_error))
                        var position = adInformationItems.indexOf(adInformationItem)
                        adInformationItem.isChecked = !adInformationItem.isChecked
                        adInformationListAdapter.notifyItemChanged(position, adInformationItem)
                    }
                }
            }
        } else {
            showProgress()
            policyManagerDelegate.putEmailPolicy(email, putPolicyCallback)
        }
    }

    /**
     * Formats the localized string with the company name and today's date as "yyyy.MM.dd", passed
     * in that order.
     */
    private fun makeFormattedMessage(stringResourcesId: Int): String {
        val activity = getActivity()
        val stringFormat = NUILocaleManager.localizedContext(activity).getString(stringResourcesId)
        val todayDate = NXPDateUtil.getCurrentTimeFormat("yyyy.MM.dd")
        var companyName : String?
        if(NXPAuthenticationEnvironment.GAMANIA == currentAuthenticationEnvironment){
            companyName = "Example Publisher"
        } else {
            val defaultName = NUILocaleManager.localizedContext(applicationContext).getString(R.string.npres_default_company_name)
            companyName = NXPApplicationConfigManager.getInstance().getCompanyName(NXPLocaleManager.getInstance(applicationContext), R.string.npres_default_company_name)
        }
        val message = NXStringUtil.formatString(stringFormat, companyName, todayDate)

        return message
    }

    /**
     * Push 수신 동의에 대한 버튼 클릭.
     *
     * Policy 값이 있을 경우 서버와 통신하여 PUSH 수신 동의에 대한 옵션 설정
     * 옵션 설정에 필요한 값은
     * 1. NUIPush.getPolicy()를 통해 조회한 결과값
     */
    private fun onClickAdPushButton(adInformationItem: NUIAdInformationItem) {
        // Before the push change, if this policy's terms are not agreed (status other than 1), the
        // login terms covered by the policy are marked agreed and submitted through NXPTerms. This
        // happens whichever way the switch moves, and before the server call.
        adPushPolicy?.let { policy ->
            val loginTermsList = loginTermsList()
            val policyStatus = policyManagerDelegate.getPolicyStatus(loginTermsList, policy)
            if(policyStatus != 1){
                val tempList = changeTermsAgreementStatus(loginTermsList, policy.termsList)
                NXPTerms.agreeTermsWithoutUpdateToyToken(tempList)
            }
        }

        // The string snapshot is taken before any change; the failure path parses it back with
        // NXPJsonUtil.fromObject to restore pushPolicies.
        pushPolicies.toString().let { policiesString ->
            if (pushPolicies?.adPolicy == null) {
                ToyLog.d(Push.PUSH ,"Ad push policy is null")
                // revert
                val position = adInformationItems.indexOf(adInformationItem)
                adInformationItem.isChecked = !adInformationItem.isChecked
                adInformationListAdapter.notifyItemChanged(position, adInformationItem)
                return
            }

            showProgress()
                // The row was already flipped in onClickItem, so isChecked is the new target
                // value.
                pushPolicies?.setEnableAdPolicy(adInformationItem.isChecked)
                val activity = getActivity()
                policyManagerDelegate.setPushPolicy(activity, pushPolicies) { error ->
                    hideProgress()

                    if (error.code != NXToyErrorCode.SUCCESS.code) {
                        pushPolicies = NXPJsonUtil.fromObject(policiesString, NUIPushPolicies::class.java)

                        val errorMassage = NUILocaleManager.localizedContext(getActivity())!!.getString(R.string.npres_push_sms_error)
                        showAlertDialog(errorMassage)

                        val position = adInformationItems.indexOf(adInformationItem)
                        adInformationItem.isChecked = !adInformationItem.isChecked
                        adInformationListAdapter.notifyItemChanged(position, adInformationItem)
                    }else{
                        // On success the night row is enabled only while ad push is on, and
                        // adPushPolicy's status is synced to 1 or 2 so the row stays correct on
                        // reload.
                        val isAdEnabledPolicy = pushPolicies?.adPolicy?.enable == true
                        setEnabledNightPushPolicy(isAdEnabledPolicy)
                        adPushPolicy?.status = if (isAdEnabledPolicy) 1 else 2

                        val receiveMessageId = if (isAdEnabledPolicy) R.string.npres_push_receive_on else R.string.npres_push_receive_off
                        val msg = makeFormattedMessage(receiveMessageId)
                        showAlertDialog(msg)
                    }
                }
        }
    }

    private fun onClickNightPushButton(adInformationItem: NUIAdInformationItem) {
        // The same terms pre-step as the ad handler, applied to the night push policy.
        nightPushPolicy?.let { policy ->
            val loginTermsList = loginTermsList()
            val policyStatus = policyManagerDelegate.getPolicyStatus(loginTermsList, policy)
            if(policyStatus != 1){
                val tempList = changeTermsAgreementStatus(loginTermsList, policy.termsList)
                NXPTerms.agreeTermsWithoutUpdateToyToken(tempList)
            }
        }

        val nightPolicy = pushPolicies?.nightPolicy
        if(nightPolicy == null){
            ToyLog.d(Push.PUSH ,"Night push Policy is null")
            // revert
            val position = adInformationItems.indexOf(adInformationItem)
            adInformationItem.isChecked = !adInformationItem.isChecked
            adInformationListAdapter.notifyItemChanged(position, adInformationItem)
            return
        }

        // Only the old flag is kept, and on failure it alone is restored, unlike the ad handler,
        // which restores the whole snapshot.
        val oldEnable = nightPolicy.enable
        nightPolicy.enable = !oldEnable
        showProgress()
        // The flag is toggled above and then set from the row's new isChecked before sending.
        pushPolicies?.setEnableNightPolicy(adInformationItem.isChecked)

        val activity = getActivity()
        policyManagerDelegate.setPushPolicy(activity, pushPolicies) { error ->
            hideProgress()

            if(error.code != NXToyErrorCode.SUCCESS.code){
                pushPolicies?.nightPolicy?.enable = oldEnable

                val errorMassage = NUILocaleManager.localizedContext(getActivity())!!.getString(R.string.npres_push_sms_error)
                showAlertDialog(errorMassage)

                val position = adInformationItems.indexOf(adInformationItem)
                adInformationItem.isChecked = !adInformationItem.isChecked
                adInformationListAdapter.notifyItemChanged(position, adInformationItem)
            }else {
                // The status becomes 1 when the night flag ends up enabled and 2 otherwise, and
                // the message follows the same flag.
                nightPushPolicy?.status = if (!nightPolicy.enable) 2 else 1

                val receiveMessageId = if (nightPolicy.enable) R.string.npres_night_push_receive_on else R.string.npres_night_push_receive_off
                val msg = makeFormattedMessage(receiveMessageId)

                showAlertDialog(msg)
            }
        }
    }

    /**
     * An empty message shows no toast.
     */
    private fun showToastWithPolicyEnabledError(errorMessage: String) {
        if (errorMessage.isEmpty()) {
            return
        }
        NUIToastUtil.show(applicationContext, errorMessage, Toast.LENGTH_SHORT)
    }

    /**
     * Does nothing when there is no activity, and builds the alert on the main dispatcher. Cancel
     * calls onCancelListener, or if none is given, onClickListener with a null view, so a dialog
     * opened only with a click listener runs the same action on confirm and on cancel.
     */
    private fun showAlertDialog(resultMsg: String, onClickListener: View.OnClickListener? = null, onCancelListener: DialogInterface.OnCancelListener? = null) {
        val activity = getActivity()?:return
        CoroutineScope(Dispatchers.Main).launch {
            val alertDialog = NUIAlertDialog(activity)
            alertDialog.setMessage(resultMsg)
            val confirmText = NUILocaleManager.localizedContext(activity).getString(R.string.confirm)
            alertDialog.setPositiveButton(confirmText) { v ->
                onClickListener?.onClick(v)
            }
            alertDialog.setOnCancelListener { dialog ->
                onCancelListener?.onCancel(dialog) ?:onClickListener?.onClick(null)
            }
            alertDialog.show()
        }
    }
    @SuppressLint("NotifyDataSetChanged")
    private fun sortList(){
        val adapter = adInformationListAdapter
        val sortedList = adInformationItems
        if (sortedList.size > 1) {
            sortedList.sortBy{it.adInformationViewOrder}
        }
        adapter.itemList = sortedList
        binding.simpleListView.adapter?.notifyDataSetChanged()
    }

    /**
     * Push policies are fetched first because building the rows reads pushPolicies. A null error
     * counts as success.
     */
    override fun activityCreated() {
        showProgress()
        NUIPush.getInstance().getPolicy(getActivity()) { error, policies ->
            hideProgress()

            if (error != null && error.code != NXToyErrorCode.SUCCESS.code) {
                showAlertDialog(NUILocaleManager.localizedContext(getActivity())!!.getString(R.string.npres_request_failed), View.OnClickListener {
                    onBackPressed()
                })
            } else {
                pushPolicies = policies
                displayedAdInformationPolicies()
            }
        }
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup?): View {
        // The option may be missing, in which case every label falls back to its localized string
        // and the title is empty.
        val options: NUIPushMenuOption? = arguments.getParcelable(KEY_OPTIONS)

        // A blank label such as "  " becomes null, so the localized default is used.
        adPushTitle = options?.pushLabelName?.let {
            if (it.isBlank()) null else it
        } ?: NUILocaleManager.localizedContext(getActivity())!!.getString(R.string.npres_push_receive_on_off_setting_title)

        nightPushTitle = options?.nightPushLabelName?.let {
            if (it.isBlank()) null else it
        } ?: NUILocaleManager.localizedContext(getActivity())!!.getString(R.string.npres_night_push_receive_on_off_setting_title)

        phoneNumberCollectionTitle = options?.smsLabelName?.let {
            if (it.isBlank()) null else it
        } ?: NUILocaleManager.localizedContext(getActivity())!!.getString(R.string.npres_phone_collect_on_off_setting_title)

        emailCollectionTitle = options?.emailLabelName?.let {
            if (it.isBlank()) null else it
        } ?: NUILocaleManager.localizedContext(getActivity())!!.getString(R.string.npres_email_receive_on_off_setting_title)

        binding.topContainer.title.text = options?.title ?: ""
        // INVISIBLE hides the back button while keeping its space in the header; close goes
        // through onBackPressed so resultListener is called.
        binding.topContainer.backBtn.visibility = View.INVISIBLE

        binding.topContainer.closeBtn.setOnSwallowClickListener {
            onBackPressed()
        }

        // The list is vertical, and the progress overlay added after it is the root's last child,
        // so it draws over the list.
        binding.simpleListView.apply {
            val manage = LinearLayoutManager(applicationContext)
            manage.orientation = RecyclerView.VERTICAL
            layoutManager = manage
            adapter = adInformationListAdapter
        }

        (binding.root as ViewGroup).addView(progressView)

        return binding.root
    }

    /*
       Activity 내에서 back 버튼이 눌러졌을 경우.
    */
    override fun onBackPressed() {
        // While progress is showing, back press does nothing, so the dialog cannot close during a
        // request. Otherwise resultListener receives code 0 with empty strings before closing.
        if (!isShowingProgress()) {
            resultListener?.invoke(NUIError(0, "", ""))
            super.onBackPressed()
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onResume() {
        super.onResume()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val alarmManager = getActivity().getSystemService(Context.ALARM_SERVICE) as AlarmManager;
            val index = adInformationListAdapter.itemList.indexOfFirst {
                it.adInformationViewOrder == 5
            }
            if(index > 0) {
                adInformationListAdapter.itemList[index].isChecked = alarmManager.canScheduleExactAlarms()
                adInformationListAdapter.notifyItemChanged(index)
            }
        }
    }
}
