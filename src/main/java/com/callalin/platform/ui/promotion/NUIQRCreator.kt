/*
 * Turns a promotion QR descriptor into a bitmap on the IO dispatcher. It picks the payload by code
 * type (the link with the session NPA code appended, or the bare NPA code), encodes it with ZXing
 * and converts the matrix to a bitmap. If an icon URL is present, it downloads the icon, scales it
 * and draws it centred over the code. Unknown types and thrown exceptions give null. A failed icon
 * download gives the plain code.
 */
package com.callalin.platform.ui.promotion

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import androidx.core.graphics.createBitmap
import barcode.BitMatrixConverter
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.core.extensions.dpToPx
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.Promotion
import com.callalin.core_ktx.core.networking.NXPNetworkManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * QR code creation handler
 * Generates QR code bitmaps with optional overlay icons
 */
internal class NUIQRCreator {

    /**
     * runCatching wraps the whole build, so any exception from encoding, conversion or drawing is
     * logged in onFailure and becomes null.
     */
    suspend fun createQR(info: NUIQRCodeInfo): Bitmap? = withContext(Dispatchers.IO) {
        runCatching {
            val qrData = when (info.qrCodeType) {
                is NUIQRCodeType.URLWithNPACode -> {
                    info.getLinkUrlWithNPACode()
                }

                is NUIQRCodeType.NPACode -> {
                    // Without a valid session the payload is the empty string, which ZXing's QR
                    // writer rejects with an exception that ends in onFailure.
                    NXToySessionManager.getInstance().getValidSession()?.npaCode
                        ?: ""
                }

                else -> {
                    ToyLog.e(
                        Promotion.QR_CODE,
                        "Unknown NUIQRCodeType: ${info.qrCodeType}"
                    )
                    // This returns null as a successful result, so onFailure does not log it a
                    // second time.
                    return@runCatching null
                }
            }

            // Level H tolerates the most damaged modules, which helps the code stay readable under
            // the centred icon.
            val hints = mapOf(
                EncodeHintType.ERROR_CORRECTION to ErrorCorrectionLevel.H,
                EncodeHintType.MARGIN to 0,
                EncodeHintType.CHARACTER_SET to "UTF-8"
            )

            // Generate QR code bitmap
            val qrSize = QR_SIZE_DP.dpToPx().toInt()
            val bitMatrix = MultiFormatWriter().encode(
                qrData,
                BarcodeFormat.QR_CODE,
                qrSize,
                qrSize,
                hints
            )

            val qrCodeBitmap = BitMatrixConverter().createBitmap(bitMatrix)

            val iconUrl = info.iconUrl ?: ""
            if (iconUrl.isEmpty()) {
                return@runCatching qrCodeBitmap
            }

            // Icon is scaled to a quarter of the QR code's width
            val resizedOverlay = NXPNetworkManager.downloadBitmap(iconUrl).getOrNull()
                ?.let { bitmap ->
                    val iconSize = qrCodeBitmap.width / 4
                    // For example, a 400 px wide code gives a 100 x 100 icon. A non-square icon is
                    // stretched to a square.
                    Bitmap.createScaledBitmap(bitmap, iconSize, iconSize, true)
                }

            if (resizedOverlay == null) {
                ToyLog.e(
                    Promotion.QR_CODE,
                    "Web Icon download failed: URL=${info.iconUrl}"
                )
                return@runCatching qrCodeBitmap
            }

            qrCodeBitmap addOverlayToQRCode resizedOverlay
        }.onFailure {
            ToyLog.e(
                Promotion.QR_CODE,
                "QR create failed: ${it.message}"
            )
        }.getOrNull()
    }

    /**
     * Draws onto a new bitmap of the same size, so the QR bitmap passed in is not drawn on.
     */
    private infix fun Bitmap.addOverlayToQRCode(overlayBitmap: Bitmap): Bitmap {
        // Create a new bitmap with the QR code
        val combinedBitmap = createBitmap(width, height)

        val canvas = Canvas(combinedBitmap)

        // Draw the QR code bitmap
        canvas.drawBitmap(this, 0f, 0f, null)

        // Calculate position to center the overlay
        val left = (width - overlayBitmap.width) / 2f
        // For example, a 400 px code with a 100 px icon places the icon at (150, 150).
        val top = (height - overlayBitmap.height) / 2f

        // Draw the overlay bitmap in the center
        val paint = Paint().apply {
            isFilterBitmap = true
            isAntiAlias = true
        }
        canvas.drawBitmap(overlayBitmap, left, top, paint)

        return combinedBitmap
    }

    companion object {

        private const val QR_SIZE_DP = 157f
    }
}
