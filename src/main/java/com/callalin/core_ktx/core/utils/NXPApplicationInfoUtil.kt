/*
 * Reads app configuration values from a meta-data Bundle, mostly by fixed key with a default when
 * the key is absent. The service key is a dot-separated string whose segments supply the service,
 * client, game and analytics IDs. getValueOfServiceKeyAtIndex splits that key and requires at
 * least three segments. The ID readers call getServiceKey first and fall back, or return an empty
 * string, when it is blank, while a present but malformed key raises IllegalArgumentException. The
 * remaining extensions are single lookups for strings, flags, resource IDs and the push version.
 */
package com.callalin.core_ktx.core.utils

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import com.callalin.core_ktx.core.log.ToyLog

object NXPApplicationInfoUtil {

    /**
     * Positions of the dot-separated segments in the service key; the extension functions below
     * pass the same positions as the literals 0 to 3.
     */
    const val INDEX_OF_SERVICE_ID = 0
    const val INDEX_OF_CLIENT_ID = 1
    const val INDEX_OF_GAME_ID = 2
    const val INDEX_OF_ANALYTICS_SERVICE_ID = 3

    /**
     *
     * @param manifestServiceKey : service key (com.callalin.platform.ServiceKey) value from AndroidManifest.xml
     * @param index : index of serviceKey
     * @throws IllegalArgumentException
     */
    @Throws(IllegalArgumentException::class)
    fun getValueOfServiceKeyAtIndex(manifestServiceKey: String, index: Int): String {
        // split with a String delimiter matches the dot literally, and dropLastWhile strips
        // trailing empty pieces, so "12.ab.cd." becomes [12, ab, cd] with size 3.
        val serviceKeyArray = manifestServiceKey.split(".").dropLastWhile { it.isEmpty() }.toTypedArray()

        // Fewer than three segments is rejected for every index, so even a request for index 0
        // needs a key with at least three parts.
        if (serviceKeyArray.size < 3)
            throw IllegalArgumentException("Check the 'com.callalin.platform.ServiceKey' meta-data in AndroidManifest.xml. format ex) 2003.NDg1MaY5dDUz.toy")

        if (serviceKeyArray[index].isEmpty() || serviceKeyArray[index].isEmpty())
            throw IllegalArgumentException("Check the 'com.callalin.platform.ServiceKey' meta-data in AndroidManifest.xml. format ex) 2003.NDg1MaY5dDUz.toy")

        return serviceKeyArray[index]
    }

}

/**
 * Returns an empty string when the key is missing; every caller below treats empty as no service
 * key.
 */
fun Bundle.getServiceKey(): String = getString("com.callalin.platform.ServiceKey", "")

fun Bundle.getServiceID(): String {
    // get from ServiceKey
    val serviceKey = getServiceKey()
    val serviceId = getString("NPAServiceID", "") // Key to get NPA_[ServiceID].

    // Throws only when both sources are blank; a non-empty service key always takes precedence
    // over NPAServiceID.
    if (serviceKey.isEmpty() && serviceId.isEmpty()) {
        val message =
            "Check the 'com.callalin.platform.ServiceKey' or 'NPAServiceID' meta-data in AndroidManifest.xml. com.callalin.platform.ServiceKey format ex) 2003.NDg1MaY5dDUz.toy , NPAServiceID format ex) NPA_1003"
        throw IllegalArgumentException(message)
    }

    return if (serviceKey.isEmpty()) {
        // With only NPAServiceID set, every "NPA_" occurrence is removed, so "NPA_7" yields "7".
        serviceId.replace("NPA_", "")
    } else {
        NXPApplicationInfoUtil.getValueOfServiceKeyAtIndex(serviceKey, 0)
    }
}

fun Bundle.getClientID(): String {
    val serviceKey = getServiceKey()

    // A missing key yields an empty ID and a log line, but a present key with fewer than three
    // segments throws from getValueOfServiceKeyAtIndex.
    if (serviceKey.isEmpty()) {
        ToyLog.d("ClientID of ServiceKey not included")
        return ""
    } else {
        return NXPApplicationInfoUtil.getValueOfServiceKeyAtIndex(serviceKey, 1)
    }
}

fun Bundle.getGameID(): String {
    val serviceKey = getServiceKey()

    if (serviceKey.isEmpty()) {
        ToyLog.d("GameID of ServiceKey not included")
        return ""
    } else {
        // Same rule as getClientID but reading the third segment, so "12.ab.cd" yields "cd".
        return NXPApplicationInfoUtil.getValueOfServiceKeyAtIndex(serviceKey, 2)
    }
}

fun Bundle.getAnalyticsServiceID(): String {
    //1. Meta-data can be added by the game; the literal "null" means it is not set.
    var serviceID = this.getString("com.callalin.platform.AnalyticsServiceID")
    if ("null" == serviceID) {
        ToyLog.d("Meta-data 'com.callalin.platform.AnalyticsServiceID' is not included in AndroidManifest.xml")
        return ""
    }

    //2. If there is no meta-data, analytics can be obtained through serviceKey.
    if (serviceID.isNullOrEmpty()) {
        val serviceKey = getServiceKey()
        if (serviceKey.isEmpty()) {
            ToyLog.d("ServiceKey not included")
            return ""
        } else {
            // Splitting on an escaped-dot regex gives the same segments as the literal split in
            // getValueOfServiceKeyAtIndex, but here a short key is logged and yields an empty
            // string instead of throwing.
            val splitList: Array<String> =
                serviceKey.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

            if (splitList.size < 4) {
                ToyLog.d("AnalyticsID not included in ServiceKey.")
                return ""
            }

            // The fourth segment becomes the ID: "12.ab.cd.345" gives "345", while "12.ab.cd.x9"
            // fails the digit check below and yields an empty string.
            serviceID = splitList[3]

            //3. Verify the retrieved analytics as number.
            if (serviceID.isEmpty()) {
                ToyLog.d("AnalyticsID not included in ServiceKey.")
                return ""
            } else {
                if (!TextUtils.isDigitsOnly(serviceID)) {
                    ToyLog.d("AnalyticsID is not numeric")
                    return ""
                }
            }
        }
    }

    //4. if the analytics ID is still empty
    if (serviceID.isEmpty()) {
        ToyLog.d("Meta-data 'com.callalin.platform.AnalyticsServiceID' is empty.")
        return ""
    }

    // A value taken directly from meta-data is returned without the digit check that is applied to
    // the service-key segment.
    return serviceID
}

fun Bundle.getAnalyticsRegionHost(): String =
    this.getString("com.callalin.platform.AnalyticsRegionHost", "")

fun Bundle.getPushVersion(): Int {
    // This default is kept when the key is absent or holds a type other than String or Int.
    var version = 2

    val data = get("com.callalin.platform.push.version")
    data?.let {
        when (it) {
            is String -> {
                // Values with signs or spaces, such as "-1", fail this check and throw below. An
                // empty string passes it but then makes parseInt throw NumberFormatException, as
                // does a digit string too large for Int.
                if (TextUtils.isDigitsOnly(it)) {
                    version = Integer.parseInt(it)
                } else {
                    val message =
                        "Check the 'com.callalin.platform.push.version' meta-data in AndroidManifest.xml. Value must be Number format. ex) 1 or 2"
                    throw IllegalArgumentException(message)
                }
            }
            is Int -> {
                version = it
            }
        }
    }
    return version
}

fun Bundle.getGoogleClientId(): String = this.getString("GOOGLE_OAUTH_CLIENT_ID", "")
fun Bundle.getGoogleGameAppId(): String = this.getString("com.google.android.gms.games.APP_ID", "")
fun Bundle.getGoogleWebClientId(): String = this.getString("com.google.oauth.server_web_client_id", "")
fun Bundle.getGoogleRedirectUrl(): String = this.getString("GOOGLE_OAUTH_REDIRECT_URL", "")
fun Bundle.getAmazonClientId(): String = this.getString("AmazonClientId", "")
fun Bundle.getAmazonGameId(): String = this.getString("AmazonGameId", "")
fun Bundle.getAmazonApiKey(): String = this.getString("AmazonAPIKey", "")
fun Bundle.getLineLoginChannelId(): String =
    this.getString("LINE_LOGIN_CHANNEL_ID", "")

fun Bundle.getNxLogFieldFilterTypeExclude(context: Context): Array<String>? {
    // getInt returns 0 for a missing key, which is taken as no string-array resource and yields
    // null; any other value is used as a resource ID.
    return getInt("NxLogFieldFilterTypeExclude").let {
        if (it == 0) null else context.resources.getStringArray(
            it
        )
    }
}

fun Bundle.getNxLogFieldFilterTypeMasking(context: Context): Array<String>? {
    // Uses the same 0-means-null lookup as the exclude filter, under the masking key.
    return getInt("NxLogFieldFilterTypeMasking").let {
        if (it == 0) null else context.resources.getStringArray(
            it
        )
    }
}

fun Bundle.getNxLogFieldFilterTypeHashing(context: Context): Array<String>? {
    return getInt("NxLogFieldFilterTypeHashing").let {
        if (it == 0) null else context.resources.getStringArray(
            it
        )
    }
}

/**
 * Falls back to "live" when the key is missing, unlike the other string readers here, which
 * default to an empty string.
 */
fun Bundle.getPlexIndexPatternKey(): String = this.getString("plexIndexPatternKey", "live")
// endregion

// region Boolean
fun Bundle.getGuestLoginAlertEnabled(): Boolean =
    this.getBoolean("NPAccountGuestLoginAlert", false)

/**
 * Defaults to true when absent, unlike the other boolean flags here, which default to false.
 */
fun Bundle.getNexonAccountWithdrawalEnabled(): Boolean =
    this.getBoolean("DeleteNexonAccountEnabled", true)

fun Bundle.getLogoutPopupEnabled(): Boolean
    = this.getBoolean("EnableLogoutPopup", false)

fun Bundle.isFirebaseEnabled(): Boolean = this.getBoolean("enableFirebase", false)
fun Bundle.isCrashlyticsEnabled(): Boolean = this.getBoolean("enableFirebaseCrashlytics", false)

/**
 * Only the exact string "enable" turns this on; any other value, or a missing key, yields false.
 */
fun Bundle.canSnsConnectWithGuest(): Boolean = "enable" == getString("snsConnectWithGuest", "")

fun Bundle.getNexonSessionConnect() : Boolean = this.getBoolean("NexonSessionConnect", false)

fun Bundle.getNexonEventKeysDebugMode() : Boolean = this.getBoolean("NexonEventKeysDebugMode", false)

fun Bundle.isChangeUserDataAlertSkip(): Boolean = this.getBoolean("changeUserDataAlertSkip", false)

fun Bundle.getLoginHistoryButtonRightAlignEnabled() : Boolean = this.getBoolean("DisplayLoginHistoryButtonOnRight", false)

fun Bundle.getWebViewTimerEnabled(): Boolean = this.getBoolean("WebViewTimerEnabled", false)

// endregion

// region Store / Notification
fun Bundle.getStoreType(): String = this.getString("com.callalin.platform.store.type", "")

/**
 * A value of 0 means no icon resource was configured.
 */
fun Bundle.getNotificationIconResource(): Int = this.getInt("com.callalin.nxgcmnoti.icon", 0)

fun Bundle.getNotificationColor(): Int = this.getInt("com.callalin.nxgcmnoti.color", 0)

fun Bundle.getNotificationGroupSummary(): String = this.getString("com.callalin.nxgcmnoti.summary", "")

// endregion
