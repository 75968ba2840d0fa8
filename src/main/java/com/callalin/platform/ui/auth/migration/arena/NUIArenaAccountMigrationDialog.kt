/*
 * Dialog that runs the arena account migration flow and reports one result to an outside Callback.
 * newInstance packs the previous account's identifiers, the migration token and the provider code
 * into arguments, and onCreateRootFragment unpacks them into the notice fragment. Every
 * NUIFragment navigated to shares one fragmentCallback, which forwards success or failure and
 * dismisses the dialog. Reaching the completion fragment sets didCompleteMigration, which makes
 * later back presses and dialog closes count as success instead of cancel. The callback is cleared
 * after its first dispatch, so the caller hears at most one result.
 */
package com.callalin.platform.ui.auth.migration.arena

import android.app.Activity
import android.app.Fragment
import android.os.Bundle

import com.callalin.core.auth.AuthErrorCode
import com.callalin.platform.ui.R
import com.callalin.platform.ui.auth.migration.arena.fragment.NUIArenaAccountMigrationCompletionFragment
import com.callalin.platform.ui.auth.migration.arena.fragment.NUIArenaAccountMigrationNoticeFragment
import com.callalin.platform.ui.base.NUIDialogBase
import com.callalin.platform.ui.base.NUIFragment
import com.callalin.platform.ui.base.NUIFragmentCallback
import com.callalin.platform.ui.base.NUINavigationDialogBase
import com.callalin.platform.ui.model.NUIError
import com.callalin.platform.ui.util.NUILocaleManager

internal class NUIArenaAccountMigrationDialog: NUINavigationDialogBase() {
    companion object {
        const val TAG = "NUIArenaAccountMigrationDialog"

        const val KEY_PREV_GUID = "prevGuid"
        const val KEY_PREV_MEMBER_ID = "prevMemberID"
        const val KEY_PREV_MEMBER_TYPE = "prevMemberType"
        const val KEY_MIGRATION_TOKEN = "migrationToken"
        const val KEY_CURRENT_PROVIDER_CODE = "currentProviderCode"
        const val KEY_TPA_EMAIL = "tpaEmail"
        const val KEY_ACCOUNT_EMAIL = "accountEmail"

        @JvmStatic
        fun newInstance(activity: Activity,
                        prevGuid: String,
                        prevMemberID: String,
                        prevMemberType: Int,
                        token: String,
                        currentProviderCode: Int): NUIArenaAccountMigrationDialog {
            val dialog = NUIArenaAccountMigrationDialog()
            val arguments = Bundle().apply {
                putInt("android:theme", NUIDialogBase.getToyDefaultTheme(activity))
                putString(KEY_PREV_GUID, prevGuid)
                putString(KEY_PREV_MEMBER_ID, prevMemberID)
                putInt(KEY_PREV_MEMBER_TYPE, prevMemberType)
                putString(KEY_MIGRATION_TOKEN, token)
                putInt(KEY_CURRENT_PROVIDER_CODE, currentProviderCode)
            }
            dialog.arguments = arguments
            return dialog
        }
    }

    /**
     * Set by the caller before the dialog is shown; both dispatch methods set it back to null
     * after use.
     */
    var callback: Callback? = null
    /**
     * Becomes true once the completion fragment is navigated to and is never reset.
     */
    private var didCompleteMigration = false

    interface Callback {
        fun onComplete()
        fun onFailure(errorCode: Int, errorMessage: String?)
    }

    /**
     * Clearing the callback makes every later dispatch a no-op. For example, a close event after
     * onFailure has already reported cannot also send a cancel.
     */
    private fun dispatchFailResult(errorCode: Int, errorMessage: String?) {
        callback?.onFailure(errorCode, errorMessage)
        callback = null
    }

    private fun dispatchSuccessResult() {
        callback?.onComplete()
        callback = null
    }

    private val fragmentCallback = object : NUIFragmentCallback {
        override fun onSuccess(result: Any) {
            dispatchSuccessResult()
            dismiss()
        }

        override fun onFailure(error: NUIError) {
            dispatchFailResult(error.code, error.message)
            dismiss()
        }
    }

    /**
     * The shared callback is attached before the base navigation runs, so each NUIFragment in the
     * flow reports through this dialog.
     */
    override fun navigate(fragment: Fragment, addToBackStack: Boolean) {
        if (fragment is NUIFragment) {
            fragment.setFragmentCallback(fragmentCallback)
        }
        // The flag is set when navigation to the completion screen is requested, before the base
        // class handles it.
        if (fragment is NUIArenaAccountMigrationCompletionFragment) {
            didCompleteMigration = true
        }
        super.navigate(fragment, addToBackStack)
    }

    /**
     * After completion, back reports success and closes the dialog without the base navigation.
     */
    override fun onBackPressed() {
        if (didCompleteMigration) {
            dispatchSuccessResult()
            dismiss()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreateRootFragment(dialogArguments: Bundle?): NUIFragment {
        // Missing arguments fall back to an empty bundle, so the strings become "" and the ints
        // become 0.
        val bundle = dialogArguments ?: Bundle.EMPTY
        val prevGuid = bundle.getString(KEY_PREV_GUID) ?: ""
        val prevMemberID = bundle.getString(KEY_PREV_MEMBER_ID) ?: ""
        val token = bundle.getString(KEY_MIGRATION_TOKEN) ?: ""
        return NUIArenaAccountMigrationNoticeFragment.newInstance(
            prevGuid,
            prevMemberID,
            token,
            bundle.getInt(KEY_PREV_MEMBER_TYPE),
            bundle.getInt(KEY_CURRENT_PROVIDER_CODE))
    }

    /**
     * Closing before completion is reported as a user cancel with the localized cancel message.
     * Closing after completion is reported as success.
     */
    override fun willCloseDialog(source: CloseEventSource, fragment: Fragment?) {
        if (didCompleteMigration) {
            dispatchSuccessResult()
        } else {
            dispatchFailResult(AuthErrorCode.UserCancel.value, NUILocaleManager.localizedContext(applicationContext).getString(R.string.npres_logincancel))
        }
    }
}
