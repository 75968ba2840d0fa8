package com.callalin.platform.ui.push

import android.content.Context
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import com.callalin.platform.ui.push.model.NUIActivityDetectionCondition
import com.callalin.platform.ui.push.model.NUIPushInfo

/**
 * The activity detection's settings and state, and the pushes it holds (by push id), kept in the
 * app's preferences.
 */
internal class NUIUserActivitySharedPreference(context: Context) {
    private val prefs = context.getSharedPreferences("NPAccountUserActivityPref", Context.MODE_PRIVATE)

    private fun bool(key: String) = prefs.getBoolean(key, false)
    private fun put(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).commit()
    private fun put(key: String, value: String?) = prefs.edit().putString(key, value).commit()

    var enableActivityDetection: Boolean
        get() = bool("enableActivityDetection")
        set(value) { put("enableActivityDetection", value) }

    var requestActivityDetectionResult: Boolean
        get() = bool("requestActivityDetectionResult")
        set(value) { put("requestActivityDetectionResult", value) }

    var grantedActivityDetection: Boolean
        get() = bool("grantedActivityDetection")
        set(value) { put("grantedActivityDetection", value) }

    var firstTimeAskingActivityDetection: Boolean
        get() = bool("firstTimeAskingActivityDetection")
        set(value) { put("firstTimeAskingActivityDetection", value) }

    var notificationType: String?
        get() = prefs.getString("notificationType", null)
        set(value) { put("notificationType", value) }

    var previousActionInfo: String?
        get() = prefs.getString("previousActionInfo", null)
        set(value) { put("previousActionInfo", value) }

    val detectionConditionList: List<NUIActivityDetectionCondition>?
        get() = prefs.getString("detectionConditionList", null)?.let {
            NXPJsonUtil.fromObject<List<NUIActivityDetectionCondition>>(it)
        }

    fun saveDetectionConditionList(list: List<NUIActivityDetectionCondition>?) {
        put("detectionConditionList", NXPJsonUtil.toJsonString(list))
    }

    val pushInfoList: Map<String, NUIPushInfo>
        get() = prefs.getString("pushInfoList", null)?.let {
            NXPJsonUtil.fromObject<Map<String, NUIPushInfo>>(it)
        }.orEmpty()

    @Synchronized
    fun savePushInfo(pushId: String, pushInfo: NUIPushInfo) {
        put("pushInfoList", NXPJsonUtil.toJsonString(pushInfoList + (pushId to pushInfo)))
    }

    @Synchronized
    fun removePushInfo(pushId: String) {
        put("pushInfoList", NXPJsonUtil.toJsonString(pushInfoList - pushId))
    }
}
