/*
 * Displays a full-screen dialog with a QR image and an optional title, both passed through the
 * fragment arguments that newInstance builds. The view binding exists only between createView and
 * onDestroyView. The info and image are read lazily from the arguments on first use, and the
 * dialog dismisses itself at once if either is missing. The close button and the back key both run
 * the close listener and then dismiss. The listener is cleared when the view is destroyed, so a
 * later recreated view reports no close unless the listener is set again.
 */
package com.callalin.platform.ui.promotion

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout

import com.callalin.core_ktx.core.extensions.truncateByBytes
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.Promotion
import com.callalin.platform.ui.R
import com.callalin.platform.ui.base.NUIDialogBase
import com.callalin.platform.ui.databinding.NuiQrCodeDialogBinding

class NUIQRCodeDialog : NUIDialogBase() {

    private var _binding : NuiQrCodeDialogBinding? = null

    /**
     * Throws if used before createView or after onDestroyView, when _binding is null.
     */
    private val binding get() = _binding!!

    private var callback: (() -> Unit)? = null

    private val qrInfo: NUIQRCodeInfo? by lazy {
        arguments?.getSerializable(KEY_QR_INFO) as? NUIQRCodeInfo
    }

    private val qrImage: Bitmap? by lazy {
        arguments?.getParcelable(KEY_QR_IMAGE)
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup?): View {
        _binding = NuiQrCodeDialogBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (qrInfo == null || qrImage == null) {
            ToyLog.e(Promotion.QR_CODE, "QR code info or image is missing, cannot display dialog")
            dismiss()
            return
        }

        qrInfo?.let { info ->
            if (info.title.isNullOrEmpty()) {
                binding.tvTitle.visibility = View.GONE
            } else {
                // Shortens a non-empty title with truncateByBytes at a limit of 80 before display.
                binding.tvTitle.text = (info.title ?: "").truncateByBytes(80)
            }

            binding.ivQRCode.apply {
                setImageBitmap(qrImage)

                // adjust top anchor.
                with(layoutParams as ConstraintLayout.LayoutParams) {
                    if (info.title.isNullOrEmpty()) {
                        topToBottom = ConstraintLayout.LayoutParams.UNSET
                        topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                    } else {
                        topToBottom = R.id.tvTitle
                        topToTop = ConstraintLayout.LayoutParams.UNSET
                    }
                    // Reassigning layoutParams makes the view apply the changed constraints.
                    layoutParams = this
                }
            }

            binding.btnClose.setOnClickListener {
                callback?.invoke()
                dismiss()
            }
        }
    }

    fun setCloseListener(listener: () -> Unit) {
        callback = listener
    }

    /**
     * Custom handling back key.
     */
    override fun onBackPressed() {
        // Runs the base handling first, then the same listener-then-dismiss path as the close
        // button.
        super.onBackPressed()
        callback?.invoke()
        dismiss()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        callback = null
        _binding = null
    }

    companion object {
        private const val KEY_QR_INFO = "key_qr_info"
        private const val KEY_QR_IMAGE = "key_qr_image"

        fun newInstance(qrInfo: NUIQRCodeInfo, qrImage: Bitmap): NUIQRCodeDialog {
            val dialog = NUIQRCodeDialog()
            val args = Bundle().apply {
                putInt(
                    "android:theme",
                    R.style.ToyDialogThemeFullScreen
                )
                // Stores the info as Serializable and the bitmap as Parcelable, the same forms the
                // lazy getters read back.
                putSerializable(KEY_QR_INFO, qrInfo)
                putParcelable(KEY_QR_IMAGE, qrImage)
            }
            dialog.arguments = args
            return dialog
        }
    }
}
