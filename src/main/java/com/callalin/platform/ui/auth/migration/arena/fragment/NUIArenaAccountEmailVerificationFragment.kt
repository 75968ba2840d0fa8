/*
 * Shows the address being verified, forwards each edit of the code field to the view model, and
 * sends the code or asks for a new one with the device uuid from common preferences. One property
 * callback watches four view-model fields: whether verify may be pressed, the error text, the
 * loading state that drives the progress controller, and the verify result, which calls onVerified
 * when true. The callback is added when the view is made and removed in onDestroyView, so
 * callbacks from a destroyed view do not stay on the view model, which lives as long as the
 * fragment.
 */
package com.callalin.platform.ui.auth.migration.arena.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.databinding.Observable
import com.callalin.core_ktx.core.utils.preference.NXPCommonPreferenceController
import com.callalin.platform.ui.R
import com.callalin.platform.ui.auth.migration.arena.setErrorMessage
import com.callalin.platform.ui.auth.migration.arena.viewmodel.NUIArenaAccountEmailVerificationViewModel
import com.callalin.platform.ui.base.NUIFragment

/**
 * Verifies the new Arena account's e-mail with the code mailed to it; [onVerified] runs once it is
 * verified.
 */
class NUIArenaAccountEmailVerificationFragment : NUIFragment() {
    /**
     * Created once per fragment rather than per view, so its state survives the view being
     * recreated.
     */
    private val viewModel = NUIArenaAccountEmailVerificationViewModel()
    private var email = ""
    /**
     * Set only by newInstance, like email; neither is kept in arguments, so a fragment made
     * another way has an empty email and does nothing on success.
     */
    private var onVerified: () -> Unit = {}
    private var propertyObserver: Observable.OnPropertyChangedCallback? = null

    companion object {
        fun newInstance(email: String, onVerified: () -> Unit) = NUIArenaAccountEmailVerificationFragment().apply {
            this.email = email
            this.onVerified = onVerified
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.nui_arena_account_email_verification, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val preference = NXPCommonPreferenceController.getInstance()
        val code = view.requireViewById<EditText>(R.id.codeEditText)
        // Disabled until the view model's canVerify becomes true.
        val verifyButton = view.requireViewById<View>(R.id.verifyBtn).apply { isEnabled = false }
        view.requireViewById<TextView>(R.id.emailTextView).text = email
        code.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // A null Editable is passed on as an empty string.
            override fun afterTextChanged(s: Editable?) = viewModel.codeTextChangeListener.onTextViewChanged(s ?: "")
        })
        val observer = object : Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
                when (sender) {
                    viewModel.canVerify -> verifyButton.isEnabled = viewModel.canVerify.get()
                    // A null error passes a null message to setErrorMessage.
                    viewModel.error -> setErrorMessage(view.requireViewById(R.id.errorTextView), viewModel.error.get()?.message)
                    // With no progress controller the loading state changes nothing on screen.
                    viewModel.isLoading -> progressController?.let { if (viewModel.isLoading.get()) it.showProgress() else it.hideProgress() }
                    // Only a true result runs onVerified; a false one does nothing here.
                    viewModel.verifyResult -> if (viewModel.verifyResult.get()) onVerified()
                }
            }
        }
        listOf<Observable>(viewModel.canVerify, viewModel.error, viewModel.isLoading, viewModel.verifyResult).forEach { it.addOnPropertyChangedCallback(observer) }
        propertyObserver = observer
        // Sends the address given to newInstance with the code as typed and the device uuid.
        verifyButton.setOnClickListener { viewModel.verifyCode(email, code.text.toString(), preference.uuid) }
        view.requireViewById<View>(R.id.resendBtn).setOnClickListener { viewModel.resendCode(email, preference.locale, preference.uuid) }
    }

    override fun onDestroyView() {
        propertyObserver?.let { observer ->
            listOf<Observable>(viewModel.canVerify, viewModel.error, viewModel.isLoading, viewModel.verifyResult).forEach { it.removeOnPropertyChangedCallback(observer) }
        }
        propertyObserver = null
        super.onDestroyView()
    }
}
