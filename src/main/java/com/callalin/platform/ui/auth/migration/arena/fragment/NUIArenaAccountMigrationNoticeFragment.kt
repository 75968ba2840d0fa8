/*
 * Keeps its inputs in the arguments bundle, starts fetching the migration notice info once the
 * view exists, and watches the view model's loading, error and notice-info fields through
 * callbacks recorded in viewCallbacks. When the info arrives it fills in the description and the
 * last access date and enables next. Next then navigates to the Arena sign-up page with the
 * previous guid, the member id and the current user from the info. onDestroyView removes every
 * recorded callback so none outlives the view.
 */
package com.callalin.platform.ui.auth.migration.arena.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.databinding.Observable
import com.callalin.platform.ui.R
import com.callalin.platform.ui.auth.migration.arena.setArenaAccountMigrationNoticeDescription
import com.callalin.platform.ui.auth.migration.arena.setErrorMessage
import com.callalin.platform.ui.auth.migration.arena.setLastAccessDate
import com.callalin.platform.ui.auth.migration.arena.viewmodel.NUIArenaAccountMigrationNoticeViewModel
import com.callalin.platform.ui.base.NUIFragment

/**
 * The migration's first page: which account moves, and when it was last played; next goes on to
 * the Arena account's sign-up.
 */
class NUIArenaAccountMigrationNoticeFragment : NUIFragment() {
    private val viewModel = NUIArenaAccountMigrationNoticeViewModel()
    /**
     * Each observable paired with the callback observe added to it, so onDestroyView removes
     * exactly those.
     */
    private val viewCallbacks = mutableListOf<Pair<Observable, Observable.OnPropertyChangedCallback>>()

    companion object {
        fun newInstance(prevGuid: String, prevMemberID: String, token: String, prevMemberType: Int, currentProviderCode: Int) =
            NUIArenaAccountMigrationNoticeFragment().apply {
                arguments = Bundle().apply {
                    putString("prevGuid", prevGuid)
                    putString("prevMemberID", prevMemberID)
                    putString("token", token)
                    putInt("prevMemberType", prevMemberType)
                    putInt("currentProviderCode", currentProviderCode)
                }
            }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.nui_arena_account_migration_notice, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without arguments, an empty bundle makes every string read as "" and every int as 0.
        val args = arguments ?: Bundle()
        // Stays disabled until the notice info arrives, since next needs its current user.
        val nextButton = view.requireViewById<View>(R.id.nextBtn).apply { isEnabled = false }
        viewModel.isLoading.observe(object : Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
                progressController?.let { if (viewModel.isLoading.get()) it.showProgress() else it.hideProgress() }
            }
        })
        viewModel.error.observe(object : Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
                setErrorMessage(view.requireViewById(R.id.errorTextView), viewModel.error.get()?.message)
            }
        })
        viewModel.migrationNoticeInfo.observe(object : Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
                // A null info leaves the page and the next button as they were.
                val info = viewModel.migrationNoticeInfo.get() ?: return
                setArenaAccountMigrationNoticeDescription(view.requireViewById(R.id.noticeDescriptionTextView), info.currentUser.providerCode, info.currentUser.email)
                setLastAccessDate(view.requireViewById(R.id.lastAccessDateTextView), info.prevUser.lastAccessDate)
                nextButton.isEnabled = true
            }
        })
        nextButton.setOnClickListener {
            // Guards a click with no info, although the button is enabled only after the info
            // arrives.
            val info = viewModel.migrationNoticeInfo.get() ?: return@setOnClickListener
            navigationController?.navigate(
                NUIArenaAccountSignUpFragment.newInstance(args.getString("prevGuid") ?: "", args.getString("prevMemberID") ?: "", info.currentUser)
            )
        }
        // Called after all callbacks are registered, so a result that is set at once is not
        // missed.
        viewModel.fetchMigrationNoticeInfo(args.getString("prevGuid") ?: "", args.getInt("prevMemberType"), args.getInt("currentProviderCode"), args.getString("token") ?: "")
    }

    /**
     * Adds the callback to this observable and records the pair for removal in onDestroyView.
     */
    private fun Observable.observe(callback: Observable.OnPropertyChangedCallback) {
        addOnPropertyChangedCallback(callback)
        viewCallbacks += this to callback
    }

    override fun onDestroyView() {
        viewCallbacks.forEach { (observable, callback) -> observable.removeOnPropertyChangedCallback(callback) }
        viewCallbacks.clear()
        super.onDestroyView()
    }
}
