package com.callalin.platform.ui.promotion

import java.io.Serializable

/**
 * What a QR code shows: the user's code, or a link carrying it, with an optional title and
 * centre icon.
 */
interface NUIQRCodeInfo : Serializable {
    val qrCodeType: NUIQRCodeType
    val linkUrl: String?
    val title: String?
    val iconUrl: String?
}

/**
 * The content of a QR code: the user's NPA code alone, or [linkUrl][NUIQRCodeInfo.linkUrl] with
 * the code as its npacode parameter.
 */
interface NUIQRCodeType : Serializable {
    interface NPACode : NUIQRCodeType
    interface URLWithNPACode : NUIQRCodeType
}
