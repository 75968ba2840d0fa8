/*
 * Lets the user enter an email and password to create or fetch an account, then links that account
 * to the previous one whose guid and member ID arrive in the fragment arguments. newInstance packs
 * those values and the current user into the arguments, and onViewCreated sets up the inputs and
 * the clickable terms text and registers one shared callback on five view-model observables.
 * Tapping create hashes the password and calls createOrGet. The callback then reacts to each
 * result: it toggles progress, opens email verification, links the pending user, shows the
 * completion screen or shows a link error. emailCache and encryptedPasswordCache carry the typed
 * values between the click handler and that callback.
 */
package com.callalin.platform.ui.auth.migration.arena.fragment

import android.net.Uri
import android.os.Bundle
import android.text.InputType
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import androidx.databinding.Observable
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import com.callalin.core.auth.AuthErrorCode
import com.callalin.core_ktx.core.utils.preference.NXPCommonPreferenceController as NXToyCommonPreferenceController
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.utils.NXPByteUtil as NXByteUtil
import com.callalin.core.util.NXCrypto.NXCrypto
import com.callalin.core_ktx.core.extensions.toCharArray
import com.callalin.platform.ui.R
import com.callalin.platform.ui.auth.migration.arena.NUIMigrationNoticeInfo
import com.callalin.platform.ui.auth.migration.arena.setErrorMessage
import com.callalin.platform.ui.auth.migration.arena.viewmodel.NUIArenaSignUpViewModel
import com.callalin.platform.ui.auth.migration.arena.viewmodel.NUIPendingSignUpUser
import com.callalin.platform.ui.auth.util.NUIArenaUtil
import com.callalin.platform.ui.base.NUIClickListener
import com.callalin.platform.ui.base.NUIFragment
import com.callalin.platform.ui.common.NUIDialogFragment
import com.callalin.platform.ui.databinding.NuiArenaAccountSignUpViewBinding
import com.callalin.platform.ui.model.NUIError
import com.callalin.platform.ui.util.NUILocaleManager
import com.callalin.platform.ui.util.NUIThemeUtils
import com.callalin.platform.ui.web.NUIWebDialog
import com.callalin.platform.ui.web.NUIWebInfo
import java.util.Arrays

class NUIArenaAccountSignUpFragment : NUIFragment() {
    private var binding: NuiArenaAccountSignUpViewBinding? = null
    /**
     * Rebuilt from the arguments on every read, so it survives re-creation; a missing email
     * becomes "" and a missing provider code reads as Bundle's default of 0.
     */
    private val currentUser: NUIMigrationNoticeInfo.NUICurrentUser
        get() = NUIMigrationNoticeInfo.NUICurrentUser(arguments.getInt("providerCode"), arguments.getString("email") ?: "")
    /**
     * Built directly as a field, so its state lives as long as this fragment object, not as long
     * as the view; that is why onDestroyView detaches the callbacks.
     */
    private val viewModel = NUIArenaSignUpViewModel()
    /**
     * Set on each create tap and read later for verification, fetchUserInfo and the completion
     * screen; encryptedPasswordCache holds the digest until a pending sign-up user arrives.
     */
    var emailCache: String? = null
    var encryptedPasswordCache: String? = null

    companion object {
        fun newInstance(
            prevGuid: String,
            prevMemberID: String,
            currentUser: NUIMigrationNoticeInfo.NUICurrentUser
        ): NUIArenaAccountSignUpFragment {
            val fragment = NUIArenaAccountSignUpFragment()

            val bundle = Bundle()
            bundle.putString("prevGuid", prevGuid)
            bundle.putString("prevMemberID", prevMemberID)
            // currentUser is kept in the arguments, so a fragment the system re-creates still has it.
            bundle.putInt("providerCode", currentUser.providerCode)
            bundle.putString("email", currentUser.email)
            fragment.arguments = bundle

            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment machinery adds the returned root to the
        // container itself.
        binding = NuiArenaAccountSignUpViewBinding.inflate(inflater, container, false)

        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Nulling the binding makes late clicks and late arenaAccountLinkedGuid notifications fall
        // through their null checks instead of touching a dead view.
        binding = null

        // The same observer instance is removed from each observable it was added to, so the view
        // model stops notifying this fragment once its view is gone.
        viewModel.isLoading.removeOnPropertyChangedCallback(propertyChangeObserver)
        viewModel.error.removeOnPropertyChangedCallback(propertyChangeObserver)
        viewModel.pendingSignUpUser.removeOnPropertyChangedCallback(propertyChangeObserver)
        viewModel.didCompleteMigration.removeOnPropertyChangedCallback(propertyChangeObserver)
        viewModel.arenaAccountLinkedGuid.removeOnPropertyChangedCallback(propertyChangeObserver)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Leaves without wiring anything if no binding exists; the local val shadows the nullable
        // field so the rest can use it as non-null.
        val binding = binding ?: return

        // A single observer serves all five observables; onPropertyChanged tells them apart by
        // comparing the sender.
        viewModel.isLoading.addOnPropertyChangedCallback(propertyChangeObserver)
        viewModel.error.addOnPropertyChangedCallback(propertyChangeObserver)
        viewModel.pendingSignUpUser.addOnPropertyChangedCallback(propertyChangeObserver)
        viewModel.didCompleteMigration.addOnPropertyChangedCallback(propertyChangeObserver)
        viewModel.arenaAccountLinkedGuid.addOnPropertyChangedCallback(propertyChangeObserver)

        binding.viewModel = viewModel

        // Strings are read through a localized context so they follow the locale set by
        // NUILocaleManager.
        val context = NUILocaleManager.localizedContext(applicationContext)

        binding.titleTextView.text = context.getString(R.string.npres_account_creation_text)
        binding.subTitleTextView.text =
            context.getString(R.string.npres_nexon_account_creation_label_text)

        binding.emailComponent.inputEditText.apply {
            hint = context.getString(R.string.npres_auth_arena_email_hint)
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            // IME_ACTION_NEXT moves the keyboard's action key to the password field, and
            // NO_EXTRACT_UI keeps the keyboard from taking over the whole screen.
            imeOptions =
                EditorInfo.IME_FLAG_FORCE_ASCII or EditorInfo.IME_FLAG_NO_EXTRACT_UI or EditorInfo.IME_ACTION_NEXT
            requestFocus()
        }

        binding.passwordComponent.inputEditText.apply {
            hint = context.getString(R.string.npres_auth_arena_signup_password_hint)
            // The password variation masks the typed characters.
            inputType =
                InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            imeOptions =
                EditorInfo.IME_FLAG_FORCE_ASCII or EditorInfo.IME_FLAG_NO_EXTRACT_UI or EditorInfo.IME_ACTION_DONE
        }

        binding.createBtn.setOnClickListener(clickHandler)
        binding.createBtn.text =
            context.getString(R.string.npres_create_account_and_play_button_text)
        // A LinkMovementMethod is needed for the ClickableSpans below to receive taps at all.
        binding.termsNoticeTextView.movementMethod = LinkMovementMethod.getInstance()

        // Each link phrase is found inside the full notice and covered by a span. For example, a
        // phrase of length 12 found at index 10 gets a span over [10, 22); INCLUSIVE_EXCLUSIVE
        // means text typed at the end of the phrase is not pulled into the link.
        val termsNoticeText = with(SpannableString(context.getString(R.string.npres_auth_arena_terms_privacy_policy_text))) {
            val termsText = context.getString(R.string.npres_auth_arena_terms_of_use_link)
            val termsStartIndex = this.indexOf(termsText)
            val termsEndIndex = termsStartIndex + termsText.length

            this.setSpan(
                createClickableSpan { view ->
                    view.tag = Uri.parse(NUIArenaUtil.getTermURL())
                },
                termsStartIndex,
                termsEndIndex,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )

            val privacyPolicyText =
                context.getString(R.string.npres_auth_arena_privacy_policy_link)
            val privacyPolicyStartIndex = this.indexOf(privacyPolicyText)
            val privacyPolicyEndIndex = privacyPolicyStartIndex + privacyPolicyText.length

            this.setSpan(
                createClickableSpan { view ->
                    view.tag = Uri.parse(NUIArenaUtil.getPolicyURL())
                },
                privacyPolicyStartIndex,
                privacyPolicyEndIndex,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )

            this
        }
        binding.termsNoticeTextView.text = termsNoticeText
    }

    /**
     * One listener serves the create button and both link spans: it branches on the view id, and
     * any other view is treated as a link whose target Uri is in its tag.
     */
    private val clickHandler = object : NUIClickListener() {
        override fun onSwallowClick(view: View) {
            if (view.id == R.id.createBtn) {
                val binding = binding ?: return
                // The email is cached exactly as typed, with no trimming.
                emailCache = binding.emailComponent.inputEditText.text.toString()
                val password = binding.passwordComponent.inputEditText.text
                // The characters are copied out and the field is cleared before hashing, and the
                // byte copy is zero-filled right after the SHA-512 digest, so only the digest is
                // kept in encryptedPasswordCache.
                val encryptedPassword = password.toCharArray().let {
                    password.clear()
                    it
                }.let { passwordChars ->
                    val passwordBytes = NXByteUtil.charArrayToBytes(passwordChars)
                    val encryptedPasswordChars = NXCrypto.sha512(passwordBytes)
                    Arrays.fill(passwordBytes, 0)
                    encryptedPasswordChars
                }
                encryptedPasswordCache = encryptedPassword

                // The device identifiers and locale sent with the request come from the shared
                // preference controller, not from this screen.
                val preferenceInstance = NXToyCommonPreferenceController.getInstance()

                // The results do not come back here; they arrive through the view-model
                // observables handled by propertyChangeObserver.
                viewModel.createOrGet(
                    emailID = emailCache!!,
                    encryptedPassword = encryptedPasswordCache!!,
                    uuid = preferenceInstance.uuid,
                    uuid2 = preferenceInstance.uuid2,
                    locale = preferenceInstance.locale,
                )
            } else {
                // Only views whose tag a span set to a Uri open a page; any other view is ignored.
                val uri = (view.tag as? Uri) ?: return
                showWeb(uri.toString())
            }
        }
    }

    private fun createClickableSpan(clickAction: (View) -> Unit): ClickableSpan {
        return object : ClickableSpan() {
            override fun onClick(view: View) {
                clickAction(view)
                // The tag is set first because the handler's link branch reads the Uri from
                // view.tag.
                clickHandler.onClick(view)
            }

            override fun updateDrawState(ds: TextPaint) {
                // Overrides the default link look with an underline and the theme's on-surface
                // color.
                ds.isUnderlineText = true
                ds.color = NUIThemeUtils.getAttributeData(activity, R.attr.toyColorOnSurface)
            }
        }
    }

    private val propertyChangeObserver: Observable.OnPropertyChangedCallback =
        object : Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
                if (sender == viewModel.isLoading) {
                    // With no progressController, loading changes have no visible effect.
                    progressController?.let {
                        if ((sender as ObservableBoolean).get()) {
                            it.showProgress()
                        } else {
                            it.hideProgress()
                        }
                    }
                } else if (sender == viewModel.error) {
                    // A null error is ignored, and only the email-verification code is acted on
                    // here; other codes leave this screen unchanged.
                    val error = (sender as ObservableField<NUIError>).get() ?: return
                    val code = error.code

                    if (code == AuthErrorCode.ArenaAuthNeedEmailVerification.value) {
                        ToyLog.dd("move to NUIArenaAccountEmailVerificationFragment: $this")
                        // When the verification screen finishes, the callback pops back to this
                        // fragment and fetches the user again with the cached email and digest,
                        // missing values becoming "".
                        val fragment =
                            NUIArenaAccountEmailVerificationFragment.newInstance(emailCache ?: "") {
                                navigationController?.back()

                                // Fetch the user again once the email has been verified
                                val preferenceInstance = NXToyCommonPreferenceController.getInstance()
                                // Only lengths are logged, never the email or digest themselves.
                                ToyLog.dd("fetchUserInfo, emailLength:${emailCache?.length}, encryptedPWLength:${encryptedPasswordCache?.length}}")
                                viewModel.fetchUserInfo(
                                    emailCache ?: "",
                                    encryptedPasswordCache ?: "",
                                    preferenceInstance.uuid,
                                    preferenceInstance.uuid2
                                )
                            }
                        navigationController?.navigate(fragment)
                    }
                } else if (sender == viewModel.pendingSignUpUser) {
                    val user =
                        (sender as ObservableField<NUIPendingSignUpUser>).get() ?: return
                    // The digest is dropped once a pending user exists, so any fetchUserInfo after
                    // this point sends "" as the password.
                    encryptedPasswordCache = null
                    // Links the pending member to the previous account; missing previous IDs in
                    // the arguments are sent as "".
                    viewModel.linkAccount(
                        memberID = user.memberID,
                        prevGuid = arguments.getString("prevGuid") ?: "",
                        prevMemberID = arguments.getString("prevMemberID") ?: ""
                    )
                } else if (sender == viewModel.didCompleteMigration) {
                    val didCompleteMigration = (sender as ObservableBoolean).get()
                    // A false value is ignored, so only a completed migration moves on.
                    if (didCompleteMigration) {
                        // The completion screen gets the email typed here alongside the current
                        // user's email and provider code.
                        val migratingUser =
                            NUIArenaAccountMigrationCompletionFragment.newInstance(
                                emailCache ?: "",
                                currentUser.email,
                                currentUser.providerCode
                            )
                        navigationController?.navigate(migratingUser)
                    }
                } else if (sender == viewModel.arenaAccountLinkedGuid) {
                    (sender as ObservableField<*>).get() ?: return

                    // Any non-null value is shown as a cannot-link error; the guid itself is not
                    // used, and nothing is shown if the view is already gone.
                    binding?.let { binding ->
                        val errorMessage =
                            NUILocaleManager.localizedContext(applicationContext)
                                .getString(R.string.npres_auth_arena_account_can_not_link_error_message)
                        setErrorMessage(binding.errorTextView, errorMessage)
                    }
                }
            }
        }

    /**
     * Opens the URL in a web dialog without a title bar, shown under the tag "NUIWebDialog".
     */
    fun showWeb(urlString: String) {
        val fragment: NUIDialogFragment = NUIWebDialog.newInstance(
            activity, NUIWebInfo(urlString).apply {
                hasTitleBar = false
            }, true
        )
        fragment.showDialog(activity, "NUIWebDialog")
    }

}
