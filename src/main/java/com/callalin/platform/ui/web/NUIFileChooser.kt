/*
 * Asks for camera permission, then opens a system chooser that offers content picking for the
 * accepted MIME type alongside camera photo and video capture, and passes the chosen URI string to
 * a listener. The show method's permission callback builds the intents and registers a result
 * callback under REQUEST_FILECHOOSER_EX before starting the chooser. For photo capture, a
 * MediaStore entry is created up front, and its URI is captured by the result callback. Every
 * failure or cancellation path reports null to the listener.
 */
package com.callalin.platform.ui.web

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.utils.NXPToastUtil as NXToastUtil
import com.callalin.core_ktx.core.utils.NXPGooglePlayGamesUtil
import com.callalin.platform.ui.R
import com.callalin.platform.ui.policy.permission.NUIPermissionRequestCodes
import com.callalin.platform.ui.policy.permission.NUIRequestPermissionInfo
import com.callalin.platform.ui.policy.permission.NUIRuntimePermission
import com.callalin.platform.ui.util.NUILocaleManager
import com.callalin.platform.ui.web.interfaces.NUIFileChooserListener
import java.util.Date
import com.callalin.core_ktx.core.android.NXPActivityResultManager as NPActivityResultManager

object NUIFileChooser {

    /**
     * Used both to register the result callback and to start the chooser, so the two must stay the
     * same value.
     */
    private const val REQUEST_FILECHOOSER_EX = 10011

    /**
     * Inserts an empty image row on the primary external volume, named from the current epoch
     * millis, such as photo_<millis>.jpg. Returns null if the insert fails, and then no photo
     * capture is offered.
     */
    private fun createPhotoFile(context: Context): Uri? {
        val contentResolver = context.contentResolver
        val imageCollection = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
        val contentValues = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, "photo_${Date().time}.jpg")
        }
        return contentResolver.insert(imageCollection, contentValues)
    }

    /**
     * Captures cameraPhotoPath at registration time, so the callback must be registered after the
     * photo URI is created.
     */
    private fun registerActivityResultCallback(cameraPhotoPath: String?, fileChooserListener: NUIFileChooserListener?) {
        NPActivityResultManager.getInstance().registerActivityResultCallback(REQUEST_FILECHOOSER_EX) { requestCode, resultCode, data ->
            when (resultCode) {
                Activity.RESULT_OK -> {
                    // A successful result with no listener is dropped silently.
                    fileChooserListener ?: return@registerActivityResultCallback
                    fileChooserListener.onReceiveResult(
                            if (data == null || data.data == null) {
                                cameraPhotoPath
                            } else {
                                data.dataString
                            }
                    )
                }
                else -> fileChooserListener?.onReceiveResult(null)
            }
        }
    }

    fun show(activity: Activity, requestPermissionTitle: String?, acceptType: String?, fileChooserListener: NUIFileChooserListener?) {
        val requestPermissionInfo = NUIRequestPermissionInfo()
        requestPermissionInfo.title = requestPermissionTitle
        requestPermissionInfo.addPermission(Manifest.permission.CAMERA, NUILocaleManager.localizedContext(activity.applicationContext).getString(R.string.npres_runtime_permission_group_camera_description_2))
        NUIRuntimePermission.requestPermissionsInternal(activity, requestPermissionInfo, NUIPermissionRequestCodes.REQUEST_PERMISSIONS_FILE_CHOOSER.code) { requestCode, permissions, grantResults ->
            if (activity.isFinishing) {
                fileChooserListener?.onReceiveResult(null)
                return@requestPermissionsInternal
            }
            if (grantResults.isEmpty()) {
                fileChooserListener?.onReceiveResult(null)
                return@requestPermissionsInternal
            }
            // Any denied permission aborts the request. On platforms matched by isHpePlatform, the
            // toast shows the unsupported-environment text instead of the denial hint.
            if (!NUIRuntimePermission.isGrantsAllPermission(grantResults)) {
                var message = NUILocaleManager.localizedContext(activity).getString(R.string.npres_runtime_permission_short_message_after_deny)
                if (NXPGooglePlayGamesUtil.isHpePlatform(activity)) {
                    message = NUILocaleManager.localizedContext(activity).getString(R.string.npres_common_not_supported_env)
                }
                NXToastUtil.show(activity, message)
                fileChooserListener?.onReceiveResult(null)
                return@requestPermissionsInternal
            }
            ToyLog.dd("FileChooser acceptType: $acceptType")

            // The parameter is shadowed so a null or empty type can default to the wildcard. After
            // this point acceptType is non-null.
            @Suppress("NAME_SHADOWING") var acceptType = acceptType
            if (acceptType.isNullOrEmpty()) {
                acceptType = "*/*"
            }

            var cameraPhotoPath: String? = null
            val intentList = ArrayList<Intent>()
            run {
                // Image
                if (acceptType.contains("*/*") || acceptType.contains("image")) {
                    val imageCaptureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    if (imageCaptureIntent.resolveActivity(activity.packageManager) != null) {
                        // The application context is used so the MediaStore insert does not depend
                        // on the activity.
                        val photoFile = createPhotoFile(activity.applicationContext)
                        if (photoFile != null) {
                            cameraPhotoPath = photoFile.toString()
                            imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoFile)
                            intentList.add(imageCaptureIntent)
                        }
                    }
                }

                if (acceptType.contains("*/*") || acceptType.contains("video")) {
                    // Video
                    val videoCaptureIntent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
                    // Video capture gets no EXTRA_OUTPUT, so its result URI arrives through data.
                    if (videoCaptureIntent.resolveActivity(activity.packageManager) != null) {
                        intentList.add(videoCaptureIntent)
                    }
                }
            }

            val intentArray = intentList.toTypedArray()
            // The picker is the chooser's main intent. It uses the same type string, which may be
            // the wildcard default.
            val fileIntent = Intent(Intent.ACTION_GET_CONTENT)
            fileIntent.type = acceptType

            val chooserIntent = Intent(Intent.ACTION_CHOOSER).apply {
                putExtra(Intent.EXTRA_INTENT, fileIntent)
                // Capture intents are added as extra chooser entries. The array can be empty when
                // no camera app resolves.
                putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray)
            }
            // Registration happens before the activity starts so the result has a callback waiting
            // under the same request code.
            registerActivityResultCallback(cameraPhotoPath, fileChooserListener)
            activity.startActivityForResult(chooserIntent, REQUEST_FILECHOOSER_EX)
        }
    }
}
