/*
 * Shows a QR code dialog over an activity after checking three things in order: the activity is
 * alive, a valid session exists, and a link is present for URLWithNPACode types. Each failed check
 * except the first reports an error code and a localized message through the optional callback. A
 * dead activity is only logged. The QR bitmap is built inside a MainScope coroutine, and the
 * activity is checked again before anything is shown. When display succeeds, code 0 with an empty
 * message is reported, but only once the dialog is closed.
 */
package com.callalin.platform.ui.promotion

import android.app.Activity

import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.Promotion
import com.callalin.platform.ui.R
import com.callalin.platform.ui.util.NUILocaleManager

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

object NUIPromotion {

    fun showQRCode(activity: Activity, qrInfo: NUIQRCodeInfo, callback: ((Int, String) -> Unit)? = null) {
        if (activity.isFinishing || activity.isDestroyed) {
            ToyLog.e(Promotion.QR_CODE, "Activity is not valid for showing NUIQRCodeDialog")
            return
        }

        if (NXToySessionManager.getInstance().validSession == null) {
            callback?.invoke(
                NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.code,
                NUILocaleManager.localizedContext(activity).getString(R.string.npres_get_userinfo_fail)
            )
            return
        }

        val qrCodeType = qrInfo.qrCodeType
        // Only the URLWithNPACode type needs a non-blank link; other types skip this check.
        if (qrCodeType is NUIQRCodeType.URLWithNPACode) {
            if (qrInfo.linkUrl.isNullOrBlank()) {
                callback?.invoke(
                    NXToyErrorCode.SHOW_QR_CODE_LINK_DATA_REQUIRED.code,
                    NUILocaleManager.localizedContext(activity).getString(R.string.npres_qr_code_invalid_url)
                )
                return
            }
        }

        MainScope().launch {
            val qrImage = NUIQRCreator().createQR(qrInfo)
            if (!activity.isFinishing && !activity.isDestroyed) {
                if (qrImage == null) {
                    callback?.invoke(
                        NXToyErrorCode.SHOW_QR_CODE_CREATE_FAILED.code,
                        NUILocaleManager.localizedContext(activity).getString(R.string.npres_qr_code_create_failed)
                    )
                    return@launch
                }

                val dialog = NUIQRCodeDialog.newInstance(qrInfo, qrImage)
                dialog.setCloseListener {
                    callback?.invoke(0, "")
                }
                dialog.showDialog(activity, "")
            } else {
                ToyLog.e(Promotion.QR_CODE, "Activity is not valid for showing NUIQRCodeDialog")
            }
        }
    }
}
