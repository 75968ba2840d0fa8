/*
 * Manages the Firebase Cloud Messaging token and its prerequisites. initializeFCM checks Google
 * Play services, may request the Android 13+ notification permission, and then calls getFcmToken.
 * getFcmToken returns a cached token from SharedPreferences or fetches a new one and stores it
 * with the current app version code. The companion object holds stand-alone helpers for
 * notification channels, token deletion and reissue, and the default channel id.
 */
package com.callalin.platform.ui.push

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.media.AudioAttributes
import android.net.Uri
import android.os.Build
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.FirebaseMessaging
import com.callalin.core_ktx.core.android.NXPApplicationConfigManager
import com.callalin.core_ktx.core.android.NXPApplicationManager
import com.callalin.core_ktx.core.utils.preference.NXPCommonPreferenceController as NXToyCommonPreferenceController
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core_ktx.core.utils.NXPPackageUtil as NXPackageUtil
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.Push
import com.callalin.platform.ui.policy.permission.NUIPermissionRequestCodes
import com.callalin.platform.ui.policy.permission.NUIRequestPermissionInfo
import com.callalin.platform.ui.policy.permission.NUIRuntimePermission
import com.callalin.platform.ui.policy.permission.toArrayRequestPermissions
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class NUIFcmUtil {

    /**
     * The app version is stored next to the token, so a token saved under a different version code
     * is treated as absent and fetched again.
     */
    private val PROPERTY_REG_TOKEN = "registration_id"
    private val PROPERTY_APP_VERSION = "appVersion"


    companion object {
        const val GOOGLE_PLAY_STORE_NOT_AVAILABLE: String = "Google init fail, Android market is not installed."
        const val GOOGLE_API_NOT_AVAILABLE: String = "Google sign-in not available."

        /**
         * Reading token starts a token fetch, but the returned Task is discarded, so no caller
         * here receives the value.
         */
        internal fun recreateToken() {
            FirebaseMessaging.getInstance().token
        }

        /**
         * Returns early when a channel with the same id exists, so later calls never change an
         * existing channel's name or sound.
         */
        fun createNotificationChannel(context: Context, channelId: String, channelName: String, soundResName: String?) {
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val channels = notificationManager.notificationChannels

            if (channels != null) {
                for (chan in channels) {
                    if (chan.id == channelId) {
                        return
                    }
                }
            }

            val channel = NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH)

            if (soundResName != null && soundResName.isNotEmpty()) {
                val soundUri = Uri.parse("android.resource://" + context.packageName + "/raw/" + soundResName)
                ToyLog.d(Push.PUSH, "soundUri = $soundUri")

                val audioAttributes = AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                        .build()
                channel.setSound(soundUri, audioAttributes)
            }

            channel.enableLights(true)
            channel.enableVibration(true)
            notificationManager.createNotificationChannel(channel)
        }

        /**
         * Runs on an IO coroutine and returns at once. The token is re-fetched only when deletion
         * succeeds and isReissueToken is true. A failed deletion task is ignored, and only
         * exceptions thrown while starting it are caught.
         */
        fun deleteInstanceId(isReissueToken : Boolean){
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    val task : Task<Void> = FirebaseMessaging.getInstance().deleteToken()
                    task.addOnCompleteListener{task ->
                        if(task.isSuccessful && isReissueToken){
                            recreateToken()
                        }
                    }
                } catch (e :Exception){
                    e.printStackTrace()
                }
            }
        }

        /**
         * getInstance(true) throws when the config manager is not yet initialized, so the fallback
         * initializes it first. Example: serviceId "1234" yields "1234_general_default".
         */
        fun getDefaultChannelId(): String {
            var npConfigManager: NXPApplicationConfigManager

            try {
                npConfigManager = NXPApplicationConfigManager.getInstance(true)
            } catch (e: Exception) {
                ToyLog.e(Push.PUSH, "In getDefaultChannelId, NXPApplicationConfigManager is not initialized. $e")
                npConfigManager = NXPApplicationConfigManager.getInstance()
                npConfigManager.initialize(NXPApplicationManager)
            }

            return npConfigManager.serviceId + "_general_default"
        }
    }


    private fun getFcmPreferences(context: Context): SharedPreferences {
        return context.getSharedPreferences("NPAccountGCMPref", Context.MODE_PRIVATE)
    }


    /**
     * Exactly one listener fires when the task completes, so resultCallback, if set, is invoked
     * once. A cached token short-circuits with SUCCESS and an empty message without contacting
     * Firebase.
     */
    private fun getFcmToken(context: Context, resultCallback: ((Int, String) -> Unit)?) {
        val registrationToken = getRegistrationToken(context)

        if (registrationToken.isNotEmpty()) {
            resultCallback?.invoke(NXToyErrorCode.SUCCESS.code, "")
            return
        }

        ToyLog.dd("Try to make registration Token")

        FirebaseMessaging.getInstance().token
            .addOnSuccessListener { registrationToken ->
                storeRegistrationToken(context, registrationToken)

                ToyLog.d(Push.PUSH, "Success to make registration token:$registrationToken")
                resultCallback?.invoke(NXToyErrorCode.SUCCESS.code, "")
            }
            .addOnFailureListener { exception ->
                val exceptionMessageString = "Fail to make registration Token, Error :$exception"
                ToyLog.e(Push.PUSH, exceptionMessageString)

                resultCallback?.invoke(NXToyErrorCode.CODE_PUSH_UNKNOWN_ERROR.code, exceptionMessageString)
            }
            .addOnCanceledListener {
                ToyLog.d(Push.PUSH, "canceled to make registration Token")

                resultCallback?.invoke(NXToyErrorCode.CODE_PUSH_REQUEST_TOKEN_CANCELED.code, "canceled to make registration Token")
            }

    }

    /**
     * Returns "" both when no token is stored and when the stored version differs from the current
     * one. Example: stored 41 and current 42 gives "", which makes getFcmToken fetch again. A
     * token saved with no version reads as Int.MIN_VALUE and so mismatches.
     */
    fun getRegistrationToken(context: Context): String {
        val prefs = getFcmPreferences(context)
        val registrationId = prefs.getString(this.PROPERTY_REG_TOKEN, "")
        val registeredVersion = prefs.getInt(this.PROPERTY_APP_VERSION, Int.MIN_VALUE)

        if (registrationId == null || registrationId.isEmpty()) {
            ToyLog.d(Push.PUSH, "Registration Token is empty.")

            return ""
        } else {
            val currentVersionCode = NXPackageUtil.getAppVersionCode(context)
            if (registeredVersion != currentVersionCode) {
                ToyLog.d(Push.PUSH, "App version changed.")

                return ""
            }
        }

        return registrationId
    }

    /**
     * Returns false only when Play services are unusable, and reports that through the callback
     * immediately. Returning true means the token result will come later through the callback. The
     * session observer is registered before any check, even on failure.
     */
    fun initializeFCM(activity: Activity, isSilent: Boolean, resultCallback: ((Int, String) -> Unit)?): Boolean {
        NUIPush.getInstance().addSessionObserver(activity.applicationContext)

        val isGoogleAvailable = isAvailable(activity, false)

        // When the Play Store package is present, this branch falls through to the generic failure
        // below, which reports GOOGLE_API_NOT_AVAILABLE instead.
        if (isGoogleAvailable == ConnectionResult.SERVICE_MISSING) {
            try {
                activity.packageManager.getApplicationInfo("com.android.vending", 0)
            } catch (e: PackageManager.NameNotFoundException) {
                ToyLog.d(Push.PUSH, "Google init fail, Android market is not installed.")

                resultCallback?.invoke(ConnectionResult.SERVICE_MISSING, GOOGLE_PLAY_STORE_NOT_AVAILABLE)
                return false
            }
        }

        if (isGoogleAvailable != ConnectionResult.SUCCESS) {
            ToyLog.d(Push.PUSH, "Google sign-in not available.")

            // Called again only to show the resolution dialog when not silent; its return value is
            // ignored.
            isAvailable(activity, !isSilent)
            resultCallback?.invoke(isGoogleAvailable, GOOGLE_API_NOT_AVAILABLE)
            return false
        }

        val appContext = activity.applicationContext

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val commonPref = NXToyCommonPreferenceController.getInstance()

            // Only the first request defers the token fetch into the permission callback, which
            // runs whatever the grant result is. Saving the request makes later calls go straight
            // to getFcmToken.
            if (commonPref.isFirstTimeAskingPermission(Manifest.permission.POST_NOTIFICATIONS)) {
                val requestInfo = NUIRequestPermissionInfo()
                requestInfo.addPermission(Manifest.permission.POST_NOTIFICATIONS)
                NUIRuntimePermission.requestPermissionsInternal(
                    activity,
                    requestInfo,
                    NUIPermissionRequestCodes.REQUEST_PUSH_NOTIFICATION.code
                ) { _, _, grantResults ->
                    commonPref.saveRequestedPermissions(requestInfo.toArrayRequestPermissions())
                    ToyLog.d(Push.PUSH, "pushInit notification permissions granted result = ${grantResults.contentToString()}")
                    getFcmToken(appContext, resultCallback)
                }

                return true
            }
        }

        // Reached below Android 13 or once the permission has been asked before.
        getFcmToken(appContext, resultCallback)
        return true
    }


    /**
     * Returns the raw Play services status code. A dialog appears only when showErrorDialog is set
     * and the error is user-resolvable. It is shown on the Main dispatcher because dialogs must be
     * shown on the UI thread.
     */
    private fun isAvailable(activity: Activity, showErrorDialog:Boolean): Int {
        var resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity.applicationContext)

        if (GoogleApiAvailability.getInstance().isUserResolvableError(resultCode)) {
            if (showErrorDialog) {
                val errorDialog: Dialog? = GoogleApiAvailability.getInstance().getErrorDialog(activity, resultCode, 9001)

                if (errorDialog != null) {
                    CoroutineScope(Dispatchers.Main).launch {
                        errorDialog.show()
                    }
                }
            }
        }

        return resultCode
    }


    fun storeRegistrationToken(context: Context, registrationToken: String?) {
        val appVersion = NXPackageUtil.getAppVersionCode(context)
        ToyLog.d(Push.PUSH, "Store registrationToken, app version $appVersion")

        val prefs = getFcmPreferences(context)
        val editor = prefs.edit()
        editor.putString(this.PROPERTY_REG_TOKEN, registrationToken)
        editor.putInt(this.PROPERTY_APP_VERSION, appVersion)
        // commit writes synchronously, so the token is on disk before the caller continues. A null
        // token removes the key, which makes getRegistrationToken return "".
        editor.commit()
    }

}
