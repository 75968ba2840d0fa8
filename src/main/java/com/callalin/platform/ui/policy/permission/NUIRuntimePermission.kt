/*
 * Drives Android runtime permission requests for an activity and reports each outcome to a
 * callback as (request code, permission names, grant results). Every public request path first
 * goes through preparePermissionsDataAndRequest. It fills each NUIPermission with its current
 * grant state and its localized group name and description. It answers at once if everything is
 * already granted. Otherwise it stores the info and callback under the request code before asking
 * the system, sometimes after a rationale check or a confirm dialog. The activity must forward
 * onRequestPermissionsResult and onActivityResult here so the stored entries can be updated and
 * the stored callback invoked. All of this state lives in the singleton and is shared by every
 * caller.
 */
package com.callalin.platform.ui.policy.permission

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.os.Build
import android.util.SparseArray
import android.widget.Button
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.callalin.core_ktx.core.utils.preference.NXPCommonPreferenceController as NXToyCommonPreferenceController
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core_ktx.core.utils.NXPDateUtil as NXDateUtil
import com.callalin.core_ktx.core.utils.NXPJsonUtil as NXJsonUtil
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.Policy
import com.callalin.core_ktx.core.utils.NXPGooglePlayGamesUtil
import com.callalin.platform.stat.NXPNXLog
import com.callalin.platform.ui.R
import com.callalin.platform.ui.base.NUIClickListener
import com.callalin.platform.ui.util.NUILocaleManager

import android.view.View

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object NUIRuntimePermission {
    /**
     * The group codes select the localized name and description strings. getPermissionGroupCode
     * returns -1 for any name outside these groups, and both string lookups turn -1 into an empty
     * string.
     */
    private const val GROUP_CALENDAR = 0
    private const val GROUP_CAMERA = 1
    private const val GROUP_CONTACTS = 2
    private const val GROUP_LOCATION = 3
    private const val GROUP_MICROPHONE = 4
    private const val GROUP_PHONE = 5
    private const val GROUP_SENSORS = 6
    private const val GROUP_SMS = 7
    private const val GROUP_STORAGE = 8
    private const val GROUP_NOTIFICATIONS = 9
    private const val GROUP_ACTIVITY_RECOGNITION = 10

    /**
     * Holds only the most recent request code that got past the all-granted check. Both result
     * handlers ignore every other code, so starting a new request means a still-pending earlier
     * one is never answered through them.
     */
    private var permissionRequestCode: Int = 0
    /**
     * Every name here is dropped from a request whenever NXPGooglePlayGamesUtil.isHpePlatform
     * returns true for the application context.
     */
    private val NOT_SUPPORTED_GPG_PERMISSION_LIST: Array<String> = arrayOf(
        "android.permission.FOREGROUND_SERVICE",
        "android.permission.INSTALL_PACKAGES",
        "android.permission.READ_PHONE_STATE",
        "android.permission.USE_CREDENTIALS",
        "android.permission.CAMERA",
        "android.permission.ACCESS_FINE_LOCATION",
        "android.permission.ACCESS_COARSE_LOCATION",
        "android.permission.WRITE_SETTINGS",
        "android.permission.REQUEST_INSTALL_PACKAGES",
        "android.permission.SYSTEM_ALERT_WINDOW",
        "android.permission.READ_CONTACTS",
        "com.google.android.gms.permission.ACTIVITY_RECOGNITION",
        "android.permission.READ_EXTERNAL_STORAGE",
        "android.permission.WRITE_EXTERNAL_STORAGE",
        "android.permission.GET_ACCOUNTS",
        "android.permission.RECORD_AUDIO",
        "android.permission.CALL_PHONE",
        "android.permission.CALL_PRIVILEGED",
        "android.permission.READ_CALL_LOG",
        "android.permission.WRITE_CALL_LOG",
        "android.permission.MODIFY_PHONE_STATE",
        "android.permission.PROCESS_OUTGOING_CALLS",
        "android.permission.READ_SMS",
        "android.permission.RECEIVE_SMS",
        "android.permission.RECEIVE_MMS",
        "android.permission.RECEIVE_WAP_PUSH",
        "android.permission.SEND_SMS",
        "android.permission.WRITE_APN_SETTINGS"
    )
    /**
     * Callbacks keyed by request code. A later request with the same code and a non-null callback
     * replaces the entry, and nothing in this object removes entries.
     */
    private val permissionResultCallbackArray = SparseArray<(Int, Array<String>, IntArray) -> Unit>()
    /**
     * Request info keyed by request code. Its NUIPermission entries are updated in place when
     * results arrive, so the callback always reads the latest states from here.
     */
    private val permissionsData = HashMap<Int, NUIRequestPermissionInfo>()
    private val internalRequestCodes = ArrayList<Int>()

    /**
     * A null array gives false, but an empty array gives true because all() holds vacuously. For
     * example, [0, -1] gives false, since PERMISSION_DENIED is -1.
     */
    fun isGrantsAllPermission(grantResults: IntArray?): Boolean {
        return grantResults?.all { it == PackageManager.PERMISSION_GRANTED } ?: false
    }

    /**
     * Asks the system directly, with no rationale check and no confirm dialog. The closure runs
     * only when something is not yet granted and the isHpePlatform branch was not taken.
     */
    fun requestPermissions(activity: Activity, permissionInfo: NUIRequestPermissionInfo, requestCode: Int, callback: ((Int, Array<String>, IntArray) -> Unit)?) {
        preparePermissionsDataAndRequest(activity, permissionInfo, requestCode, callback) {
            val requestPermissionArray = permissionInfo.toArrayRequestPermissions()
            if (requestPermissionArray.isNotEmpty()) {
                requestPermissions(activity, requestPermissionArray, requestCode)
            } else {
                // With no names to request, the callback receives empty arrays instead of the
                // stored results.
                callback?.invoke(requestCode, emptyArray(), intArrayOf())
            }
        }
    }

    /**
     * Applies the same rule to the stored grantResult values. An empty collection counts as all
     * granted, so a request without permissions is answered immediately.
     */
    private fun isGrantsAllPermission(permissionList: Collection<NUIPermission>?): Boolean {
        return permissionList?.all { it.grantResult == PackageManager.PERMISSION_GRANTED } ?: false
    }

    private fun requestPermissions(activity: Activity, permissions: Array<String>, requestCode: Int) {
        // Filtering happens after the callback and info were stored, so the else branch below can
        // still find them by request code.
        val needPermissions = excludeUnsupportedPermission(activity, permissions)
        if (needPermissions.isNotEmpty()) {
            // Request permissions
            ActivityCompat.requestPermissions(activity, needPermissions, requestCode)
            // Records the full list that was passed in, not only the filtered names.
            NXToyCommonPreferenceController.getInstance().saveRequestedPermissions(permissions)
        } else {
            // Nothing left to request; report the current results
            val callback = permissionResultCallbackArray.get(requestCode)
            val permissionInfo = permissionsData[requestCode]
            if (callback != null) {
                val groupPermissions = permissionInfo?.toArrayRequestPermissions() ?: emptyArray()
                val grantResults = permissionInfo?.toArrayRequestPermissionResults() ?: intArrayOf()
                callback.invoke(requestCode, groupPermissions, grantResults)
            }
        }
    }

    private fun excludeUnsupportedPermission(activity: Activity, permissions: Array<String>): Array<String> {
        // Copies into a mutable list so the caller's array is left unchanged.
        val needPermissions = arrayListOf(*permissions)
        // From API 33 (TIRAMISU) on, these three names are never passed to the system prompt.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            needPermissions.remove("android.permission.WRITE_EXTERNAL_STORAGE")
            needPermissions.remove("android.permission.READ_EXTERNAL_STORAGE")
            needPermissions.remove("android.permission.PROCESS_OUTGOING_CALLS")
        }

        if (NXPGooglePlayGamesUtil.isHpePlatform(activity.applicationContext)) {
            for (unsupportedPermission in NOT_SUPPORTED_GPG_PERMISSION_LIST) {
                needPermissions.remove(unsupportedPermission)
            }
        }
        return needPermissions.toTypedArray()
    }

    private fun getGrantResultsFromManifest(activity: Activity, permissions: Array<String>): IntArray {
        val grantStateList = IntArray(permissions.size) { -1 }
        for (i in grantStateList.indices) {
            grantStateList[i] = if (isPermissionFromManifest(activity, permissions[i])) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        }
        return grantStateList
    }

    /**
     * Several names share one group; for example, READ_CALENDAR and WRITE_CALENDAR both give
     * GROUP_CALENDAR, and GET_ACCOUNTS falls under GROUP_CONTACTS. Unknown names give -1.
     */
    private fun getPermissionGroupCode(permission: String): Int {
        return when (permission) {
            "android.permission.READ_CALENDAR", "android.permission.WRITE_CALENDAR" -> GROUP_CALENDAR
            "android.permission.CAMERA" -> GROUP_CAMERA
            "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION" -> GROUP_LOCATION
            "android.permission.GET_ACCOUNTS", "android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS" -> GROUP_CONTACTS
            "android.permission.RECORD_AUDIO" -> GROUP_MICROPHONE
            "android.permission.READ_PHONE_NUMBERS", "android.permission.READ_PHONE_STATE", "android.permission.CALL_PHONE", "android.permission.READ_CALL_LOG",
            "android.permission.WRITE_CALL_LOG", "android.permission.USE_SIP", "android.permission.PROCESS_OUTGOING_CALLS",
            "com.android.voicemail.permission.ADD_VOICEMAIL" -> GROUP_PHONE
            "android.permission.BODY_SENSORS" -> GROUP_SENSORS
            "android.permission.SEND_SMS", "android.permission.RECEIVE_SMS", "android.permission.READ_SMS", "android.permission.RECEIVE_WAP_PUSH",
            "android.permission.RECEIVE_MMS" -> GROUP_SMS
            "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE" -> GROUP_STORAGE
            "android.permission.ACTIVITY_RECOGNITION" -> GROUP_ACTIVITY_RECOGNITION
            "android.permission.POST_NOTIFICATIONS" -> GROUP_NOTIFICATIONS
            else -> -1
        }
    }

    /**
     * Reads the permissions the app declares through PackageManager. A NameNotFoundException and a
     * null requestedPermissions both lead to an empty list. Each name found is logged.
     */
    private fun getPermissionListFromManifest(activity: Activity): ArrayList<String> {
        val permissionList = ArrayList<String>()
        try {
            val packageInfo: PackageInfo =
                activity.packageManager.getPackageInfo(activity.packageName, PackageManager.GET_PERMISSIONS or PackageManager.GET_PROVIDERS)
            packageInfo.requestedPermissions?.let { permissions ->
                for (permission in permissions) {
                    ToyLog.d(Policy.REQUEST_PERMISSION, "PERM : $permission")
                    permissionList.add(permission)
                }
            }
        } catch (ex: PackageManager.NameNotFoundException) {
            ToyLog.d(Policy.REQUEST_PERMISSION, "failed getPermissionListFromManifest. exception:${ex.message}")
            ex.printStackTrace()
        }

        return permissionList
    }

    /**
     * Resolves the text through NUILocaleManager's localized context. Storage is the only group
     * that picks its text by exact name: READ_EXTERNAL_STORAGE gets the read text, and
     * WRITE_EXTERNAL_STORAGE gets the write text.
     */
    private fun getRequestPermissionsGroupDescription(context: Context, permission: String): String {
        val localizedContext: Context = NUILocaleManager.localizedContext(context)
        return when (getPermissionGroupCode(permission)) {
            GROUP_CALENDAR -> localizedContext.getString(R.string.npres_runtime_permission_group_calendar_description)
            GROUP_CAMERA -> localizedContext.getString(R.string.npres_runtime_permission_group_camera_description)
            GROUP_CONTACTS -> localizedContext.getString(R.string.npres_runtime_permission_group_contacts_description)
            GROUP_LOCATION -> localizedContext.getString(R.string.npres_runtime_permission_group_location_description)
            GROUP_MICROPHONE -> localizedContext.getString(R.string.npres_runtime_permission_group_microphone_description)
            GROUP_PHONE -> localizedContext.getString(R.string.npres_runtime_permission_group_phone_description)
            GROUP_SENSORS -> localizedContext.getString(R.string.npres_runtime_permission_group_sensors_description)
            GROUP_SMS -> localizedContext.getString(R.string.npres_runtime_permission_group_sms_description)
            GROUP_STORAGE -> {
                if (permission == "android.permission.READ_EXTERNAL_STORAGE") {
                    localizedContext.getString(R.string.npres_runtime_permission_group_read_storage_description)
                } else {
                    localizedContext.getString(R.string.npres_runtime_permission_group_write_storage_description)
                }
            }
            GROUP_NOTIFICATIONS -> localizedContext.getString(R.string.npres_runtime_permission_group_notifications_description)
            GROUP_ACTIVITY_RECOGNITION -> localizedContext.getString(R.string.npres_runtime_permission_group_activity_recognition_description)
            else -> ""
        }
    }

    /**
     * Uses the same grouping but one label per group, so READ and WRITE storage show the same
     * name.
     */
    private fun getRequestPermissionsGroupName(context: Context, permission: String): String {
        val localizedContext: Context = NUILocaleManager.localizedContext(context)
        return when (getPermissionGroupCode(permission)) {
            GROUP_CALENDAR -> localizedContext.getString(R.string.npres_runtime_permission_group_calendar)
            GROUP_CAMERA -> localizedContext.getString(R.string.npres_runtime_permission_group_camera)
            GROUP_CONTACTS -> localizedContext.getString(R.string.npres_runtime_permission_group_contacts)
            GROUP_LOCATION -> localizedContext.getString(R.string.npres_runtime_permission_group_location)
            GROUP_MICROPHONE -> localizedContext.getString(R.string.npres_runtime_permission_group_microphone)
            GROUP_PHONE -> localizedContext.getString(R.string.npres_runtime_permission_group_phone)
            GROUP_SENSORS -> localizedContext.getString(R.string.npres_runtime_permission_group_sensors)
            GROUP_SMS -> localizedContext.getString(R.string.npres_runtime_permission_group_sms)
            GROUP_STORAGE -> localizedContext.getString(R.string.npres_runtime_permission_group_storage)
            GROUP_NOTIFICATIONS -> localizedContext.getString(R.string.npres_runtime_permission_group_notifications)
            GROUP_ACTIVITY_RECOGNITION -> localizedContext.getString(R.string.npres_runtime_permission_group_activity_recognition)
            else -> {
                ""
            }
        }
    }

    /**
     * The shared front end of the three request methods. The order matters: refresh the states,
     * answer if all are granted, store the state, log the request, then either take the platform
     * branch or run the caller's action.
     */
    private fun preparePermissionsDataAndRequest(activity: Activity, info: NUIRequestPermissionInfo, requestCode: Int, callback: ((Int, Array<String>, IntArray) -> Unit)?, action: () -> Unit) {
        val permissionsList = info.requestPermissionsHashMap.values
        settingPermissionsData(activity, permissionsList)
        // Whether permission granted
        if (isGrantsAllPermission(info.requestPermissionsHashMap.values)) {
            callback?.invoke(requestCode, info.toArrayRequestPermissions(), info.toArrayRequestPermissionResults())
            return
        }

        // Stored before any prompt, so the result handlers and the empty-filter branch of
        // requestPermissions can look everything up by this code.
        permissionRequestCode = requestCode
        if (callback != null) {
            permissionResultCallbackArray.put(requestCode, callback)
        }

        permissionsData[requestCode] = info
        sendPermissionRequestNXLog(info)
        // Detect pre request permission on gpg
        if (NXPGooglePlayGamesUtil.isHpePlatform(activity.applicationContext)) {
            val requestPermissionArray = info.toArrayRequestPermissions()
            if (requestPermissionArray.isNotEmpty()) {
                requestPermissions(activity, requestPermissionArray, requestCode)
            }

            return
        }
        action()
    }

    private fun sendPermissionRequestNXLog(permissionInfo: NUIRequestPermissionInfo) {
        // The log body has the shape
        // {"permissiontype":"1","permissioninfoarray":[{"name":...,"time":...}, ...]}. One
        // timestamp, formatted with this pattern and an offset of 0, is shared by every entry.
        val logTime = NXDateUtil.changeHour(null, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", 0)
        val requestPermissions = permissionInfo.toArrayRequestPermissions()
        val permissionInfoMap = mapOf(
            "permissiontype" to "1",
            "permissioninfoarray" to List(requestPermissions.size) { index ->
                mapOf(
                    "name" to requestPermissions[index],
                    "time" to logTime
                )
            }
        )
        NXPNXLog.sendNXLog("TOY_AppLaunch", NXJsonUtil.toJsonString(permissionInfoMap))
    }

    /**
     * Logged as type "2" with each name's status. grantResults must be at least as long as
     * permissions, because it is indexed by the permissions' positions.
     */
    private fun sendPermissionResultNXLog(permissions: Array<String>, grantResults: IntArray) {
        val permissionInfoMap = mapOf(
            "permissiontype" to "2",
            "permissioninfoarray" to List(permissions.size) { index ->
                mapOf(
                    "name" to permissions[index],
                    "status" to grantResults[index]
                )
            }
        )
        NXPNXLog.sendNXLog("TOY_AppLaunch", NXJsonUtil.toJsonString(permissionInfoMap))
    }

    /**
     * Always overwrites grantResult and groupName. A description the caller supplied is kept; only
     * a null or empty one is filled from the group text.
     */
    private fun settingPermissionsData(activity: Activity, permissionList: Collection<NUIPermission>) {
        for (permissionItem in permissionList) {
            val permission = permissionItem.name
            permissionItem.grantResult = ContextCompat.checkSelfPermission(activity, permission)
            permissionItem.groupName = getRequestPermissionsGroupName(activity.applicationContext, permission)
            if (permissionItem.description.isNullOrEmpty()) {
                permissionItem.description = getRequestPermissionsGroupDescription(activity.applicationContext, permission)
            }
        }
    }

    /**
     * Builds and shows the dialog on the main dispatcher. The listener gets one NXToyResult for
     * each user choice: a default result on agree, and the denial result on disagree or cancel.
     */
    private fun showPermissionConfirmDialogInternal(activity: Activity, info: NUIRequestPermissionInfo, listener: (NXToyResult) -> Unit) {
        CoroutineScope(Dispatchers.Main).launch {
            val dialogLayout: View = activity.layoutInflater.inflate(R.layout.nui_alert_dialog_permission_confirm, null)
            val positiveButton = dialogLayout.findViewById<Button>(R.id.permissionAgreeButton)!!
            val negativeButton = dialogLayout.findViewById<Button>(R.id.permissionDisagreeButton)!!
            val confirmTopTextView = dialogLayout.findViewById<TextView>(R.id.permissionConfirmMessageTop)!!
            val confirmMessageView = dialogLayout.findViewById<TextView>(R.id.permissionConfirmMessage)!!
            val confirmBottomTextView = dialogLayout.findViewById<TextView>(R.id.permissionConfirmMessageBottom)!!
            // Uses the caller's title when it is non-empty, otherwise the localized default title.
            val title = info.title.takeIf { !it.isNullOrEmpty() } ?: NUILocaleManager.localizedContext(activity.applicationContext).getString(R.string.npres_runtime_permission_title)
            confirmTopTextView.text = title

            val permissionsList = info.requestPermissionsHashMap.values
            val confirmMessage = StringBuilder()
            val localizedContext: Context = NUILocaleManager.localizedContext(activity.applicationContext)
            // The header is appended first, so the builder is never empty inside the loop and each
            // entry starts on a new line. The text reads "[<optional>]\n<name>:
            // <description>\n<name>: <description>".
            confirmMessage.append("[" + localizedContext.getString(R.string.npres_runtime_permission_optional) + "]")

            for (permissionItem in permissionsList) {
                if (confirmMessage.isNotEmpty()) {
                    confirmMessage.append("\n")
                }
                confirmMessage.append(permissionItem.groupName + ": " + permissionItem.description)
            }

            confirmMessageView.text = confirmMessage.toString()
            confirmMessageView.setTypeface(confirmMessageView.typeface, Typeface.BOLD)

            val bottomText = NUILocaleManager.localizedContext(activity.applicationContext)
                .getString(R.string.npres_permission_confirm_optional_permission_footer)
            confirmBottomTextView.text = bottomText
            positiveButton.text = NUILocaleManager.localizedContext(activity.applicationContext).getString(R.string.npterms_agree_btn)
            negativeButton.text = NUILocaleManager.localizedContext(activity.applicationContext).getString(R.string.npterms_disagree_btn)

            // A single denial result, shared by the disagree button and the cancel listener.
            val result = NXToyResult(
                NXToyErrorCode.PERMISSION_DENIED.code,
                NUILocaleManager.localizedContext(activity.applicationContext).getString(R.string.npres_runtime_permission_denied_msg),
                NUILocaleManager.localizedContext(activity.applicationContext).getString(R.string.npres_runtime_permission_denied_msg)
            )

            val runtimePermissionAlertDlg =
                AlertDialog.Builder(activity)
                    .setView(dialogLayout)
                    .create()

            // Touching outside the dialog cannot dismiss it, but a back-key cancel still reaches
            // the OnCancelListener below and reports a denial.
            runtimePermissionAlertDlg.setCanceledOnTouchOutside(false)
            positiveButton.setOnClickListener(object : NUIClickListener() {
                override fun onSwallowClick(view: View) {
                    // dismiss() does not fire the OnCancelListener, so each button press yields
                    // exactly one listener call.
                    listener.invoke(NXToyResult())
                    runtimePermissionAlertDlg.dismiss()
                }
            })

            negativeButton.setOnClickListener(object : NUIClickListener() {
                override fun onSwallowClick(view: View) {
                    listener.invoke(result)
                    runtimePermissionAlertDlg.dismiss()
                }
            })

            runtimePermissionAlertDlg.setOnCancelListener {
                listener.invoke(result)
            }

            runtimePermissionAlertDlg.show()
        }
    }

    /**
     * Checks against the given context only; it does not consult the stored request data.
     */
    fun checkGrantedPermission(applicationContext: Context, permission: String): Boolean {
        return ContextCompat.checkSelfPermission(applicationContext, permission) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Queries PackageManager again on every call, because the manifest list is not cached.
     */
    fun isPermissionFromManifest(activity: Activity, permission: String): Boolean {
        val manifestList = getPermissionListFromManifest(activity)
        return manifestList.any { it == permission }
    }

    /**
     * An activity result carries no grant array, so each stored permission is re-read with
     * checkSelfPermission. Codes other than permissionRequestCode are ignored, and nothing is
     * reported when no info is stored for the code.
     */
    fun onActivityResult(activity: Activity, requestCode: Int) {
        if (requestCode != permissionRequestCode) {
            return
        }

        val callback = permissionResultCallbackArray.get(requestCode)
        val permissionInfo = permissionsData[requestCode]
        permissionInfo?.let {
            for (permissionItem in it.requestPermissionsHashMap.values) {
                permissionItem.grantResult = ContextCompat.checkSelfPermission(activity.applicationContext, permissionItem.name)
            }

            callback?.invoke(requestCode, it.toArrayRequestPermissions(), it.toArrayRequestPermissionResults())
        }
    }

    /**
     * The main result path after ActivityCompat.requestPermissions. Only the latest stored request
     * code is handled.
     */
    fun onRequestPermissionsResult(activity: Activity, requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode != permissionRequestCode) {
            return
        }

        val callback = permissionResultCallbackArray.get(requestCode)
        val permissionInfo = permissionsData[requestCode]
        // Without stored info, the system's arrays are passed to the callback unchanged.
        if (permissionInfo == null) {
            ToyLog.e(Policy.REQUEST_PERMISSION, "$requestCode Permission permissionInfo Empty")
            callback?.invoke(requestCode, permissions, grantResults)
            return
        }

        permissionInfo.let { requestPermissionInfo ->
            val requestPermissionsHashMap = requestPermissionInfo.requestPermissionsHashMap
            // Walks grantResults' indices and updates only names found in the stored map. If the
            // request was interrupted and the arrays are empty, the stored states stay as
            // prepared.
            for (i in grantResults.indices) {
                requestPermissionsHashMap[permissions[i]]?.grantResult = grantResults[i]
            }

            sendPermissionResultNXLog(permissions, grantResults)
            // The callback receives the whole stored list, not just what the system reported.
            // Names that were filtered out keep the state checkSelfPermission gave during
            // preparation.
            callback?.invoke(requestCode, requestPermissionInfo.toArrayRequestPermissions(), requestPermissionInfo.toArrayRequestPermissionResults())
        }
    }

    /**
     * The path with an explanation. A confirm dialog comes before the system prompt, but only when
     * shouldShowRequestPermissionRationale finds a reason to ask.
     */
    fun requestPermissionsInternal(activity: Activity, permissionInfo: NUIRequestPermissionInfo, requestCode: Int, callback: ((Int, Array<String>, IntArray) -> Unit)?) {
        preparePermissionsDataAndRequest(activity, permissionInfo, requestCode, callback) {
            val requestPermissionArray = permissionInfo.toArrayRequestPermissions()
            // When no missing permission is asked for the first time or marked for a rationale,
            // nothing is shown and the callback receives the current states.
            if (shouldShowRequestPermissionRationale(activity, requestPermissionArray).not()) {
                callback?.invoke(requestCode, requestPermissionArray, permissionInfo.toArrayRequestPermissionResults())
                return@preparePermissionsDataAndRequest
            }

            showPermissionConfirmDialogInternal(activity, permissionInfo) { result ->
                if (result.errorCode != NXToyErrorCode.SUCCESS.value) {
                    callback?.invoke(requestCode, requestPermissionArray, permissionInfo.toArrayRequestPermissionResults())
                    return@showPermissionConfirmDialogInternal
                }

                internalRequestCodes.add(requestCode)
                requestPermissions(activity, requestPermissionArray, requestCode)
            }
        }
    }

    /**
     * Wraps bare names in a NUIRequestPermissionInfo so they go through the same preparation and
     * storage as the other request paths.
     */
    fun requestPermissionsWithoutExplanation(activity: Activity, permissions: Array<String>, requestCode: Int, callback: ((Int, Array<String>, IntArray) -> Unit)?) {
        val permissionInfo = NUIRequestPermissionInfo().apply {
            permissions.forEach { permissionName ->
                addPermission(permissionName)
            }
        }

        preparePermissionsDataAndRequest(activity, permissionInfo, requestCode, callback) {
            val requestPermissionArray = permissionInfo.toArrayRequestPermissions()
            // The same rationale gate as requestPermissionsInternal, but a positive answer goes
            // straight to the system prompt with no dialog.
            if (requestPermissionArray.isNotEmpty() &&
                shouldShowRequestPermissionRationale(activity, requestPermissionArray).not()
            ) {
                callback?.invoke(requestCode, requestPermissionArray, permissionInfo.toArrayRequestPermissionResults())
                return@preparePermissionsDataAndRequest
            }

            if (requestPermissionArray.isNotEmpty()) {
                requestPermissions(activity, requestPermissionArray, requestCode)
            } else {
                // An empty name array gets empty result arrays, matching requestPermissions.
                callback?.invoke(requestCode, emptyArray(), intArrayOf())
            }
        }
    }

    /**
     * Skips granted names and returns true at the first missing one that the preference reports as
     * asked for the first time, or that the system marks for a rationale. For example, CAMERA
     * granted and RECORD_AUDIO denied but never asked gives true. An empty array, or one where all
     * names are granted, gives false.
     */
    fun shouldShowRequestPermissionRationale(activity: Activity, permissions: Array<String>): Boolean {
        val cachedManager = NXToyCommonPreferenceController.getInstance()
        permissions.forEach { permission ->
            if (ContextCompat.checkSelfPermission(activity.applicationContext, permission) == PackageManager.PERMISSION_GRANTED) {
                return@forEach
            }

            if (cachedManager.isFirstTimeAskingPermission(permission) ||
                ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)
            ) {
                return true
            }
        }
        return false
    }

    /**
     * Shows only the confirm dialog. Nothing is stored under a request code, no system request
     * follows, and the listener receives only the user's choice.
     */
    fun showPermissionConfirmDialog(activity: Activity, permissions: Array<String>, listener: (NXToyResult) -> Unit) {
        val requestPermissionInfo = NUIRequestPermissionInfo().apply {
            permissions.forEach { permissionName ->
                addPermission(permissionName)
            }
        }
        settingPermissionsData(activity, requestPermissionInfo.requestPermissionsHashMap.values)
        showPermissionConfirmDialogInternal(activity, requestPermissionInfo, listener)
    }
}
