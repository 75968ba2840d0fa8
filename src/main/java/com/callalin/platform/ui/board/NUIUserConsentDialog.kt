/*
 * Shows a consent popup built from a JSON string carried in the fragment arguments, and sends the
 * user's answer to the server. newInstance stores that JSON with a theme. onCreate parses it into
 * userConsentResultSet, which activityCreated then binds to the layout and uses to pick the
 * buttons. A button press shows the progress overlay, calls NUIOperate.setUserConsentState,
 * reports the outcome through userConsentStateCallback or failedCallback, then dismisses.
 * Orientation changes re-apply the padding, scroll height and title margin.
 */
package com.callalin.platform.ui.board

import android.annotation.SuppressLint
import android.app.Activity
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.callalin.core_ktx.core.extensions.dpToPx
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.core.networking.rpcs.inface.userconsent.response.NXPGetConsentPopupResponse
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import com.callalin.platform.ui.R
import com.callalin.platform.ui.base.NUIClickListener
import com.callalin.platform.ui.base.NUIDialogBase
import com.callalin.platform.ui.common.NUIProgressBar
import com.callalin.platform.ui.databinding.NuiUserConsentViewBinding
import com.callalin.platform.ui.interfaces.NUIProgressView
import com.callalin.platform.ui.model.NUIError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@Suppress("DEPRECATION")
@SuppressLint("ValidFragment")
class NUIUserConsentDialog : NUIDialogBase(), NUIProgressView<NUIProgressBar> {
    companion object {
        const val TAG = "NUIUserConsentDialog"
        private const val KEY_CONSENT_POPUP_INFO = "consentPopupInfo"
        private const val BUTTON_TYPE_SINGLE = "1"

        /**
         * The theme is resolved from the given activity when the dialog is created. The JSON is
         * stored raw and is parsed only later, in onCreate.
         */
        fun newInstance(activity: Activity, consentPopupInfo: String): NUIUserConsentDialog {
            return NUIUserConsentDialog().apply {
                arguments = Bundle().apply {
                    putInt("android:theme", NUIDialogBase.getToyDefaultTheme(activity))
                    putString(KEY_CONSENT_POPUP_INFO, consentPopupInfo)
                }
            }
        }
    }

    /**
     * Fills the whole root and starts hidden. The binding adds it as the root's last child, and
     * showProgress and hideProgress toggle it.
     */
    override val progressView: NUIProgressBar by lazy {
        NUIProgressBar(activity).apply {
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
            visibility = View.GONE
        }
    }

    /**
     * Inflated lazily with no parent, so createView and activityCreated work on the same view
     * tree, and the progress bar is attached exactly once.
     */
    private val binding by lazy {
        NuiUserConsentViewBinding.inflate(LayoutInflater.from(activity), null, false).apply {
            (root as ViewGroup).addView(progressView)
        }
    }

    /**
     * Set in onCreate; any read before that throws UninitializedPropertyAccessException.
     */
    internal lateinit var userConsentResultSet: NXPGetConsentPopupResponse.ResultSet

    /**
     * Receives the server's agreement status value and the agreed-at text, which is "" when the
     * server sends null.
     */
    public var userConsentStateCallback: ((Int, String) -> Unit)? = null
    public var failedCallback: ((NUIError) -> Unit)? = null

    private val clickListener = object : NUIClickListener() {
        override fun onSwallowClick(view: View) {
            // Presses made while a request is pending are ignored, so one dialog sends at most one
            // request at a time.
            if (isShowingProgress()) {
                return
            }
            CoroutineScope(Dispatchers.Main).launch {
                // Only btnPositive means consent; any other clicked view, such as btnNegative,
                // sends false. A null placement_code is sent as "".
                val consent = view.id == R.id.btnPositive
                showProgress()
                val result = NUIOperate.setUserConsentState(userConsentResultSet.placement_code ?: "", consent)
                hideProgress()

                // The dialog closes after both success and failure, so the user can't retry from
                // here. One closed while the request was pending still reports the answer.
                result
                    .onSuccess {
                        userConsentStateCallback?.invoke(
                            it.result.agreementStatus.value,
                            it.result.agreedAt ?: ""
                        )
                        if (isAdded) dismiss()
                    }.onFailure {
                        failedCallback?.invoke(
                            NUIOperate.getUserConsentStateErrorResult(applicationContext, it as NXPError)
                        )
                        if (isAdded) dismiss()
                    }
            }
        }
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup?): View {
        return binding.root
    }

    override fun activityCreated() {
        binding.consentPopupResultSet = userConsentResultSet
        binding.onClickListener = clickListener

        // A button_type of "1" hides the negative button and labels the positive one with
        // single_button_name. Any other value, including null, keeps both buttons and uses
        // confirm_button_name.
        if (userConsentResultSet.button_type == BUTTON_TYPE_SINGLE) {
            binding.btnNegative.visibility = View.GONE
            binding.btnPositive.text = userConsentResultSet.contents_info?.single_button_name ?: ""
        } else {
            binding.btnPositive.text = userConsentResultSet.contents_info?.confirm_button_name ?: ""
        }

        // Applied once here for the starting orientation, because onConfigurationChanged only
        // reports later changes.
        setChangedOrientation(resources.configuration.orientation)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        setChangedOrientation(newConfig.orientation)
    }

    /**
     * In portrait this sets 12dp top and 30dp bottom padding, a 394dp maximum scroll height and a
     * 36dp title margin; any other orientation gives 12, 20, 300 and 24. The params are assigned
     * back so that the new values take effect.
     */
    private fun setChangedOrientation(orientation: Int) {
        binding.scrollViewContents.setPadding(
            0,
            12f.dpToPx().toInt(),
            0,
            if (orientation == Configuration.ORIENTATION_PORTRAIT)
                30f.dpToPx().toInt() else 20f.dpToPx().toInt()
        )

        (binding.scrollViewContents.layoutParams as ConstraintLayout.LayoutParams).apply {
            matchConstraintMaxHeight = if (orientation == Configuration.ORIENTATION_PORTRAIT)
                394f.dpToPx().toInt() else 300f.dpToPx().toInt()
            binding.scrollViewContents.layoutParams = this
        }

        (binding.tvTitle.layoutParams as ConstraintLayout.LayoutParams).apply {
            topMargin = if (orientation == Configuration.ORIENTATION_PORTRAIT)
                36f.dpToPx().toInt() else 24f.dpToPx().toInt()
            binding.tvTitle.layoutParams = this
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing argument falls back to "{}". The !! makes onCreate throw if the parser returns
        // null.
        userConsentResultSet = NXPJsonUtil.fromObject(
            arguments.getString(KEY_CONSENT_POPUP_INFO, "{}"),
            NXPGetConsentPopupResponse.ResultSet::class.java
        )!!
    }
}
