/*
 * Describes a QR code for the platform promotion UI: a link, a title and an icon, with a type
 * taken from two singleton kinds.
 */
package kr.co.callalin.npaccount.promotion.model

import com.callalin.platform.ui.promotion.NUIQRCodeInfo
import com.callalin.platform.ui.promotion.NUIQRCodeType

data class NPQRCodeInfo(
    override val qrCodeType: NPQRCodeType,
    override val linkUrl: String?,
    override val title: String?,
    override val iconUrl: String?
): NUIQRCodeInfo{

    /**
     * Each object also implements the matching platform type, so it can be passed where that type
     * is expected.
     */
    sealed interface NPQRCodeType : NUIQRCodeType {
        object NPACode : NPQRCodeType, NUIQRCodeType.NPACode
        object URLWithNPACode : NPQRCodeType, NUIQRCodeType.URLWithNPACode
    }
}
