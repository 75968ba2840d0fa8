/*
 * Shows a single switch row for the open API policy in a list dialog and keeps it in step with the
 * server through NUINexonOpenApiPolicy. The row is added only after activityCreated loads the
 * current state; a failed load shows the error and closes the dialog on confirm. Each tap calls
 * enable or disable, then sets the row from the answer. Calls run in a main-thread scope that
 * onDestroy cancels, and the delegate must be set before the dialog is shown.
 */
package com.callalin.platform.ui.policy.nexonopenapi.view

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.recyclerview.widget.LinearLayoutManager
import com.callalin.core_ktx.auth.NXPAuthenticationEnvironment
import com.callalin.platform.ui.R
import com.callalin.platform.ui.base.NUIDialogBase
import com.callalin.platform.ui.base.setOnSwallowClickListener
import com.callalin.platform.ui.common.NUIAlertDialog
import com.callalin.platform.ui.databinding.NuiSimpleRecyclerViewBinding
import com.callalin.platform.ui.model.NUIError
import com.callalin.platform.ui.policy.nexonopenapi.NUINexonOpenApiPolicy
import com.callalin.platform.ui.push.NUIAdInformationItem
import com.callalin.platform.ui.push.NUIAdInformationListAdapter
import com.callalin.platform.ui.push.PolicyManagerDelegate
import com.callalin.platform.ui.util.NUILocaleManager
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch

/**
 * The open API policy's screen: one row, [label] under [title], whose switch shows the policy's
 * state and turns it on (with its terms agreed first) or off.
 */
class NUINexonOpenApiPolicyDialog : NUIDialogBase(), NUIAdInformationListAdapter.ItemClickListener {

    companion object {
        fun newInstance(activity: Activity, title: String, label: String, authenticationEnvironment: NXPAuthenticationEnvironment) =
            NUINexonOpenApiPolicyDialog().apply {
                arguments = Bundle().apply {
                    putInt("android:theme", getToyDefaultTheme(activity))
                    putString("title", title)
                    putString("label", label)
                }
                this.authenticationEnvironment = authenticationEnvironment
            }
    }

    var authenticationEnvironment: NXPAuthenticationEnvironment? = null
    /**
     * Reading this in activityCreated or onClickItem before setPolicyManagerDelegate has been
     * called throws UninitializedPropertyAccessException.
     */
    private lateinit var policyManagerDelegate: PolicyManagerDelegate
    private val useCase = NUINexonOpenApiPolicy()
    private val items = arrayListOf<NUIAdInformationItem>()
    private val adapter = NUIAdInformationListAdapter(items, this)
    /**
     * Main-thread scope, so the coroutines touch the views and the adapter directly; onDestroy
     * cancels it, which ends any call still running.
     */
    private val policyScope = MainScope()

    override fun onDestroy() {
        policyScope.cancel()
        super.onDestroy()
    }

    fun setPolicyManagerDelegate(delegate: PolicyManagerDelegate) {
        policyManagerDelegate = delegate
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup?): View {
        val binding = NuiSimpleRecyclerViewBinding.bind(inflater.inflate(R.layout.nui_simple_recycler_view, container, false))
        binding.topContainer.title.text = arguments.getString("title").orEmpty()
        // Only the close button is offered, and it leaves through onBackPressed, as the alert's
        // confirm does after a failed load.
        binding.topContainer.backBtn.visibility = View.INVISIBLE
        binding.topContainer.closeBtn.setOnSwallowClickListener { onBackPressed() }
        binding.simpleListView.layoutManager = LinearLayoutManager(applicationContext)
        binding.simpleListView.adapter = adapter
        return binding.root
    }

    override fun activityCreated() {
        policyScope.launch {
            // getPolicy hands a cancellation back as a failure: once the dialog is gone, nothing is shown.
            useCase.getPolicy(activity, policyManagerDelegate).also { ensureActive() }.fold(
                onSuccess = {
                    items.add(NUIAdInformationItem(1, arguments.getString("label").orEmpty(), "", it.state))
                    adapter.notifyItemInserted(0)
                },
                onFailure = { showMessage(it.message.orEmpty()) { onBackPressed() } }
            )
        }
    }

    override fun onClickItem(v: CompoundButton?, adInformationItem: NUIAdInformationItem) {
        // The wanted state is the opposite of the stored one: a checked row calls disablePolicy,
        // and an unchecked row calls enablePolicy.
        val enable = !adInformationItem.isChecked
        policyScope.launch {
            val result = if (enable) useCase.enablePolicy(activity, policyManagerDelegate) else useCase.disablePolicy(activity, policyManagerDelegate)
            ensureActive()
            // On success the row takes the state the server answered, not the state that was asked
            // for.
            result.onSuccess { adInformationItem.isChecked = it.state }
            // Redraws row 0 on success and failure alike, so the switch shows isChecked as stored;
            // only a failure that is an NUIError shows its message.
            adapter.notifyItemChanged(0)
            (result.exceptionOrNull() as? NUIError)?.let { showMessage(it.message) {} }
        }
    }

    /**
     * The alert closes itself after running onConfirm, as NUIAlertDialog does on any button press.
     */
    private fun showMessage(message: String, onConfirm: () -> Unit) = NUIAlertDialog(activity).apply {
        setMessage(message)
        setPositiveButton(NUILocaleManager.localizedContext(activity).getString(R.string.confirm)) { onConfirm() }
    }.show()
}
