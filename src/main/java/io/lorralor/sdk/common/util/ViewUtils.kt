/*
 * Gathers Android helpers for unit conversion, keyboard dismissal, media lookup and viewing, JSON
 * and map conversion, screenshots, Base64 file encoding, toasts, view fades, haptics, an upload
 * progress overlay and main-thread scheduling. Screenshots go from a view, or an activity's decor
 * view, into a bitmap and then into low-quality JPEG bytes. A SurfaceView instead takes an
 * asynchronous PixelCopy path that reports through a callback. JSON conversion recurses between
 * convertJSONToMap and convertJSONArrayToList. Several UI helpers post their work to the main
 * looper, so their effects happen after the call returns rather than inline.
 */
package io.lorralor.sdk.common.util

import widget.UploadProgressView

import android.animation.Animator
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.provider.MediaStore
import android.text.format.DateFormat
import android.util.Base64
import android.util.DisplayMetrics
import android.view.PixelCopy
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.core.view.children

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale

import kotlin.math.ceil

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object ViewUtils {
    var isDebug: Boolean? = null
    var currentPlatfrom: String? = null

    /**
     * convertDpToPixel
     */
    @JvmStatic
    fun convertDpToPixel(context: Context, dp: Float): Float {
        val resources = context.resources
        val metrics = resources.displayMetrics
        // Scales by densityDpi over the 160 dpi baseline: on a 480 dpi screen the factor is 3, so
        // 10 dp gives 30 px.
        return dp * (metrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)
    }

    /**
     * convertPixelsToDp
     */
    fun convertPixelsToDp(context: Context, px: Float): Float {
        val resources = context.resources
        val metrics = resources.displayMetrics
        // Inverse of convertDpToPixel: at 480 dpi, 30 px divides by 3 to give 10 dp.
        return px / (metrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)
    }

    /**
     * getDateFormat
     * Set custom date formatter
     */
    fun getDateFormat(format: String?): String? {
        // The US locale keeps the given skeleton unchanged. Other locales get the platform's best
        // pattern for that skeleton, with any parentheses around a weekday field removed.
        return if (Locale.US != Locale.getDefault()) {
            val bestDateTimePattern = DateFormat.getBestDateTimePattern(Locale.getDefault(), format)
            bestDateTimePattern.replace("(EEE)", "EEE").replace("(EE)", "EE")
        } else {
            format
        }
    }

    /**
     * hideKeyBoard
     */
    fun hideKeyBoard(context: Context, view: TextView?) {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view?.windowToken, 0)
    }

    /**
     * dismissKeyboardOnInput
     * @param view return Fragment or Activity view
     */
    @JvmStatic
    fun dismissKeyboardOnInput(context: Context?, view: View?) {
        // Unlike hideKeyBoard, this tolerates a null context, and a service that is not an
        // InputMethodManager, by doing nothing.
        val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.hideSoftInputFromWindow(view?.windowToken, 0)
    }

    /**
     * getMediaPath
     * Get Gallery Image file path
     */
    @JvmStatic
    fun getMediaPath(context: Context, uri: Uri?): String? {
        return uri?.let {
            // Asks the provider for the file-path column only; getColumnIndexOrThrow throws if the
            // returned cursor lacks it.
            val proj = arrayOf(MediaStore.Images.Media.DATA)
            context.contentResolver.query(it, proj, null, null, null)?.use {
                val column_index: Int = it.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
                // Returns null if uri is null, the query returns no cursor, or the cursor is empty.
                if (it.moveToFirst()) it.getString(column_index) else null
            }
        }
    }

    fun showVideo(activity: Activity, uri: Uri?) {
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        intent.setDataAndType(uri, "video/*")
        activity.startActivity(intent)
    }

    @JvmStatic
    fun showPhoto(context: Context, filePath: String?) {
        // A null path opens nothing.
        filePath ?: return
        MTKImageActivity.open(context, filePath)
    }

    @JvmStatic
    fun getImageColorFilter(color: Int): ColorFilter? {
        // SRC_ATOP paints the colour only where the source image has pixels, keeping its
        // transparency; the compat factory returns null where the blend mode is not supported.
        return BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
            color, BlendModeCompat.SRC_ATOP)
    }

    /**
     * convertJSONArrayToList
     */
    @JvmStatic
    fun <T> convertJSONArrayToList(arr: JSONArray?) : List<T> {
        return ArrayList<T>().apply {
            arr?.let {
                try {
                    for (i in 0 until it.length()) {
                        // The cast is unchecked at runtime, so each element is stored as it is;
                        // nested JSONObject or JSONArray values are not converted here.
                        add(it[i] as T)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }
    }

    @JvmStatic
    @Throws(JSONException::class)
    fun convertJSONToMap(json: JSONObject) : Map<String, Any?> {
        return HashMap<String, Any?>().apply {
            json.keys().forEach {
                // A JSON null arrives as JSONObject.NULL rather than Kotlin null and is stored
                // that way.
                var value = json[it]
                if (value is JSONArray) {
                    // Arrays become lists and objects recurse, so nested objects at the top level
                    // of this object become nested maps.
                    value = ViewUtils.convertJSONArrayToList<Any?>(value)
                }
                else if (value is JSONObject) {
                    value = convertJSONToMap(value)
                }
                put(it, value)
            }
        }
    }

    fun convertMapToJSON(data: Map<*, *>) : JSONObject {
        return JSONObject().apply {
            data.forEach {
                try {
                    // Keys must be Strings; any other key throws ClassCastException, which is not
                    // caught here. A value that JSONObject.wrap cannot convert comes back null,
                    // and put then leaves that key out.
                    put(it.key as String, JSONObject.wrap(it.value))
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }
    }

    fun takeScreenShotToBitmap(activity: Activity?): Bitmap? {
        activity ?: return null
        return activity.window?.decorView?.let { takeScreenShotToBitmap(it) }
    }

    fun takeScreenShotToBitmap(view: View): Bitmap? {
        // A view not yet laid out has zero size, and Bitmap.createBitmap rejects zero dimensions,
        // so null is returned first.
        if (view.width == 0 || view.height == 0) {
            return null
        }
        return Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also {
            val canvas = Canvas(it)
            // Draws the view and its children into the new bitmap on the calling thread.
            view.draw(canvas)
        }
    }

    private fun compressToJpegBytes(bitmap: Bitmap) : ByteArray {
        val stream = ByteArrayOutputStream()
        // Quality 20 out of 100 keeps the bytes small at the cost of visible artefacts.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 20, stream)
        return stream.toByteArray()
    }

    // A SurfaceView cannot be drawn onto a canvas, so its pixels are copied on a background thread
    private fun copySurfaceToBitmap(view: SurfaceView, callback: (ByteArray?) -> Unit) {
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        // The copy result is delivered on this dedicated thread, so the callback runs off the main
        // thread.
        val thread = HandlerThread("PixelCopier").apply {
            start()
        }
        try {
            PixelCopy.request(view, bitmap, { result ->
                if (result == PixelCopy.SUCCESS) {
                    val data = compressToJpegBytes(bitmap)
                    callback.invoke(data)
                } else {
                    callback.invoke(null)
                }
                // The thread is stopped only after the callback has returned, so it is not left
                // running once the copy finishes.
                thread.quitSafely()
            }, Handler(thread.looper))
        } catch (_: IllegalArgumentException) {
            callback.invoke(null)
            thread.quitSafely()
        }
    }

    fun takeScreenShot(view: View, onSuccess: (ByteArray?) -> Unit) {
        if (view is SurfaceView) {
            // SurfaceView content is reported asynchronously; other views are captured
            // synchronously and reported before this returns.
            copySurfaceToBitmap(view, onSuccess)
        } else {
            val screenShot = takeScreenShot(view)
            screenShot?.let {
                onSuccess.invoke(it)
            }
        }
    }

    fun takeScreenShot(activity: Activity?): ByteArray? {
        // Null activity, window or decor view all give null.
        return activity?.window?.decorView?.let { takeScreenShot(it) }
    }

    fun takeScreenShot(view: View): ByteArray? {
        val bitmap = takeScreenShotToBitmap(view)
        return bitmap?.let {
            compressToJpegBytes(it)
        }
    }

    @JvmStatic
    fun convertMediaFileToBase64(filePath: String?) : String? {
        return filePath?.let {
            val file = File(it)
            var inputStream: InputStream? = null
            try {
                inputStream = FileInputStream(file)
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
            }
            // A missing file leaves the stream null, so the whole call returns null.
            inputStream?.use {
                val outputStream = ByteArrayOutputStream()
                val buffer = ByteArray(1024)
                try {
                    var index: Int
                    // Copies in 1024-byte chunks until read reports -1; an IOException part way
                    // through keeps the bytes already read, and these are still encoded.
                    while (it.read(buffer).also { result -> index = result } != -1) {
                        outputStream.write(buffer, 0, index)
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                // Flag 0 is Base64.DEFAULT, which inserts line breaks into long output.
                return String(Base64.encode(outputStream.toByteArray(), 0))
            }
            return null
        }
    }

    @JvmStatic
    fun showToastMessage(context: Context, msg: String?, isLongTime: Boolean) {
        // A null or empty message shows nothing. Posting to the main looper lets this be called
        // from any thread.
        msg?.takeIf { it.isNotEmpty() }?.let {
            val handler = Handler(Looper.getMainLooper())
            handler.post {
                Toast.makeText(context, it, if (isLongTime) Toast.LENGTH_LONG else Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * getActivity
     */
    fun Context.getActivity(): Activity? {
        // Activity must be tested before ContextWrapper, because an Activity is itself a
        // ContextWrapper. Wrappers are unwrapped through baseContext until an Activity or a
        // non-wrapper context is reached.
        return when (this) {
            is Activity -> { this }
            is ContextWrapper -> {
                (this as? ContextWrapper)?.let {
                    baseContext.getActivity()
                }
            }
            else -> null
        }
    }

    @JvmStatic
    fun View?.startFadeInAnimation(duration: Long) {
        this ?: return
        // A view that is already fully visible is left alone, so it does not flash back to
        // transparent.
        if (visibility == View.VISIBLE && alpha == 1F) {
            return
        }
        alpha = 0F
        visibility = View.VISIBLE
        animate()
            .setDuration(duration)
            .alpha(1F)
            .setListener(null)
    }

    @JvmStatic
    fun View?.startFadeOutAnimation(duration: Long) {
        this ?: return
        // Skips only when the view is both GONE and transparent; a GONE view with alpha above 0
        // still runs the animation.
        if (visibility == View.GONE && alpha == 0F) {
            return
        }
        animate()
            .alpha(0F)
            .setDuration(duration)
            .setListener(object : Animator.AnimatorListener{
                override fun onAnimationStart(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) {
                    // Visibility changes only once the fade finishes, so the view keeps its layout
                    // space while fading.
                    this@startFadeOutAnimation.visibility = View.GONE
                }
            })
    }

    fun hapticEnabled(context: Context?) : Boolean {
        // Haptics default to on when there is no context or no stored value.
        context?.getSharedPreferences("haptic_feedback", Context.MODE_PRIVATE)?.let {
            return it.getBoolean("haptic_feedback", true)
        } ?: run {
            return true
        }
    }

    fun View?.addHaptic() {
        this ?: return
        if (hapticEnabled(context)) {
            this.performHapticFeedback(16)
        }
    }

    // The upload progress overlay is found among the content view's children by the tag 111234
    fun Activity.showUploadProgress(progress: Long, total: Long) {
        val content = findViewById<ViewGroup>(android.R.id.content)!!
        val progressView = content.children
            .find { it.tag == 111234 } as? UploadProgressView
        // An existing overlay is updated in place, and no new overlay is created.
        if (progressView != null) {
            progressView.setUploadProgress(progress, total)
            return
        }
        // With no overlay present, a call where progress equals total adds nothing.
        if (progress != total) {
            val newView = UploadProgressView(this@showUploadProgress)
            newView.layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT
            )
            // Only adding the view and setting its first progress are posted to the UI thread.
            runOnUiThread {
                content.addView(newView)
                newView.setUploadProgress(progress, total)
            }
        }
    }

    fun Activity.hideUploadProgress() {
        val content = findViewById<ViewGroup>(android.R.id.content)!!
        content.children.find { it.tag == 111234 }?.let { view ->
            if (view is UploadProgressView) {
                runOnMainThread {
                    content.removeView(view)
                }
            }
        }
    }

    fun runOnMainThread(callback: (Unit) -> Unit) {
        val mainHandler = Handler(Looper.getMainLooper())
        // The callback is always posted, even from the main thread, so it runs on a later loop
        // pass and never inline.
        mainHandler.post {
            callback.invoke(Unit)
        }
    }

    @JvmStatic
    fun runAfterDelay(seconds: Float, code: () -> Unit) {
        runAfterDelay(seconds.toLong(), code)
    }

    @JvmStatic
    fun runAfterDelay(seconds: Long, code: () -> Unit) {
        // Converts seconds to milliseconds for postDelayed, and the code runs on the main thread.
        Handler(Looper.getMainLooper()).postDelayed({ code.invoke() }, seconds * 1000)
    }

    fun timeFormatted(time: Double): String {
        // Rounds up to whole seconds. For example, 3725.2 becomes 3726, which splits into 1 hour,
        // 2 minutes and 6 seconds, giving "(01:02:06)".
        val seconds = ceil(time).toInt()
        val second = seconds % 60
        val minutes = seconds / 60 % 60
        val hours = seconds / 3600
        return when  {
            hours == 0 -> {
                // Under a minute shows "(46 sec)" for 45.1; under an hour, 125 shows "(02:05)".
                if (minutes == 0) String.format("(%d sec)", second)
                else String.format("(%02d:%02d)", minutes, second)
            }
            else -> String.format("(%02d:%02d:%02d)", hours, minutes, second)
        }
    }

    fun LinearLayout.setDivider(vertical: Boolean, dividerWidth: Int) {
        // Dividers appear only between children, never before the first or after the last.
        showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
        val drawable = GradientDrawable().apply {
            // Colour 0 is fully transparent, so the divider adds spacing but draws nothing.
            setColor(0x0)
        }
        if (vertical) {
            // dividerWidth sets the thickness across the stacking direction; 20 is the extent
            // along the other axis.
            drawable.setSize(20, dividerWidth)
        } else {
            drawable.setSize(dividerWidth, 20)
        }
        dividerDrawable = drawable
    }

    inline fun <T1, T2, R> Pair<T1?, T2?>.allLet(block: (T1, T2) -> R): R? {
        val first = this.first
        val second = this.second
        // Copying to locals lets both values be smart-cast to non-null; if either is null, block
        // is skipped and null is returned.
        return if (first != null && second != null) block(first, second) else null
    }

    inline fun <A, B, C, R> Triple<A?, B?, C?>.allLet(block: (A, B, C) -> R): R? {
        val first = this.first
        val second = this.second
        val third = this.third
        // Runs block only when all three values are non-null; otherwise returns null.
        return if (first != null && second != null && third != null) block(first, second, third) else null
    }

    inline fun <R> String.notBlankLet(block: (String) -> R): R? = let {
        // Empty strings and whitespace-only strings both count as blank and give null.
        if (!it.isBlank()) block(it) else null
    }
}
