/*
 * Builds the last page from values the view model got in newInstance: the description from the old
 * provider's code and e-mail, and the Arena account's e-mail. Confirm hands a success result to
 * the base fragment's dispatchSuccessResult.
 */
package com.callalin.platform.ui.auth.migration.arena.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.callalin.platform.ui.R
import com.callalin.platform.ui.auth.migration.arena.setArenaAccountMigrationCompletionDescription
import com.callalin.platform.ui.auth.migration.arena.viewmodel.NUIArenaAccountMigrationCompletionViewModel
import com.callalin.platform.ui.base.NUIFragment

/**
 * The migration's last page: the Arena account now holds the old account's data; confirm ends the
 * migration.
 */
class NUIArenaAccountMigrationCompletionFragment : NUIFragment() {
    private val viewModel = NUIArenaAccountMigrationCompletionViewModel()

    companion object {
        fun newInstance(arenaAccountEmail: String, tpaEmail: String, tpaProviderCode: Int) =
            NUIArenaAccountMigrationCompletionFragment().apply {
                // Set on the new instance before any view exists, so onCreateView can read the
                // fields directly; the values live in the view model, not in arguments.
                viewModel.initialize(arenaAccountEmail, tpaEmail, tpaProviderCode)
            }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.nui_arena_account_migration_completion, container, false).apply {
            setArenaAccountMigrationCompletionDescription(requireViewById(R.id.completionDescriptionTextView), viewModel.tpaProviderCode.get(), viewModel.tpaEmail.get())
            requireViewById<TextView>(R.id.arenaEmailTextView).text = viewModel.arenaAccountEmail.get()
            requireViewById<View>(R.id.confirmBtn).setOnClickListener { dispatchSuccessResult() }
        }
}
