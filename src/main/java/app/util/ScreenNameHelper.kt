/*
 * Validates user screen names, picks the name to display for a user, and gathers small helpers for
 * decoding push payloads, random strings, error-text extraction, URL rewriting and error
 * reporting. The private length, digits-only and symbol checks feed both isValidScreenName, which
 * rejects on any failed check, and showScreenNameValidationError, which toasts for the first
 * failure it hits. User-facing text comes from StringResources by resource key.
 */
package app.util

import app.cloud.CloudClient
import app.cloud.SdkConfig
import app.cloud.ThinkerDataManager
import config.SystemType
import io.lorralor.sharedmodule.Platform
import kotlinx.serialization.builtins.nullable
import model.KmmPushNotification
import model.KmmUser
import model.ParseError

object ScreenNameHelper {

    private val randomGenerator = Platform.randomGenerator

    private fun reportFirebaseError(e: Throwable) {
        SdkConfig.firebaseCallback?.invoke(e.stackTraceToString())
    }

    /**
     * Matches any single character from a fixed set of punctuation and symbols; letters, digits
     * and spaces pass. Null counts as having none.
     */
    private fun containsSpecialChar(s: String?): Boolean {
        //Null check
        s?.let {
            val regex = Regex("[\\{\\}\\[\\]\\/?.,;:|\\)*~`!^\\-_+<>@\\#\$%&\\\\\\=\\(\\'\\\"]")
            return regex.containsMatchIn(s)
        }
        return false
    }

    private fun isNumericOnly(s: String?): Boolean {
        //Null check
        s?.let {
            // matches() needs the whole string to be digits, so "123" is true, "12a" is false, and
            // an empty string is false.
            return "^[0-9]+".toRegex().matches(s)
        }
        return false
    }

    private fun isTooLong(s: String?): Boolean {
        return (s?.length ?: 0) > 30
    }

    /**
     * Null counts as length 0, so a null name is always too short and therefore invalid.
     */
    private fun isTooShort(s: String?): Boolean {
        return (s?.length ?: 0) < 2
    }

    fun convertMapToPushObject(map: Map<String, Any>?): KmmPushNotification? {
        if (map != null) {
            // A null map gives null, but a map that cannot be turned into JSON throws instead.
            val jsonObject = CloudClient.convertMapToJson(map) ?: throw Throwable("Json error")
            return CloudClient.json.decodeFromJsonElement(
                KmmPushNotification.serializer().nullable,
                jsonObject
            )
        }
        return null
    }

    fun generateRandomString(length: Int): String {
        val characters = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"
        val builder = StringBuilder()
        // A length of zero or less yields an empty string. Each step appends one character picked
        // by index from the 62-character alphabet.
        for (i in 0 until length) {
            val nextInt = randomGenerator.nextInt(0, 62)
            val tempChar = characters.substring(nextInt, nextInt + 1)
            builder.append(tempChar)
        }
        return builder.toString()
    }

    fun Throwable.getDisplayMessage(): String {
        val error = message
        try {
            // The message is parsed as a ParseError JSON body. A null message makes !! throw,
            // which the catch absorbs. If the parsed error field is null, the raw message is
            // returned.
            val message = CloudClient.json.decodeFromString(ParseError.serializer(), error!!).error
            return message ?: (error ?: "No error message found.")
        } catch (_: Throwable) {
            return (this.message ?: error ?: "No error message found.")
        }
    }

    fun Throwable.getErrorCode(): Int {
        val error = message
        try {
            // Any failure, whether a null message, text that is not JSON, or a body without a
            // code, falls back to 400.
            return CloudClient.json.decodeFromString(ParseError.serializer(), error!!).code
        } catch (_: Throwable) {
            return 400//Bad request
        }
    }

    fun invokeFirebaseErrorCallback(throwable: Throwable?) {
        if (throwable != null) {
            // The callback runs on the UI thread. A null throwable, or no registered callback,
            // does nothing.
            Platform.runOnUiThread {
                reportFirebaseError(throwable)
            }
        }
    }

    fun isAppTest(): Boolean {
        return when(SdkConfig.systemType) {
            SystemType.APP_TEST_SDK, SystemType.APP_TEST_PATCHER -> true
            else -> false
        }
    }

    fun isValidScreenName(screenName: String?): Boolean {
        // 글자수가 2글자 미만인 경우
        if (isTooShort(screenName)) return false
        // 글자수가 30글자 초과인 경우
        if (isTooLong(screenName)) return false
        // 숫자로만 이루어져 있는 경우
        if (isNumericOnly(screenName)) return false
        // 특수문자가 포함된 경우
        if (containsSpecialChar(screenName)) return false

        return true
    }

    /**
     * Rewrites the first-admin prefix to first. replace() swaps every occurrence in the string,
     * not only the leading one. Null passes through as null.
     */
    fun safeURLForNEXONMedia(url: String?): String? {
        url?.let {
            return if (it.startsWith("https://first-admin")) it.replace(
                "https://first-admin",
                "https://first"
            ) else it
        }
        return url
    }

    fun screenNameOf(context: Any?, user: KmmUser?, unHashedOnly: Boolean) : String {
        if (user == null) return StringResources.get(context, "common_text_unknown")
        var u = user
        // A user with neither field set is treated as a bare reference and replaced by the cached
        // chat user. That lookup may give null, hence the safe calls below.
        if (u.screenName == null && u.initialRole == null) {
            u = ThinkerDataManager.getChatUser(u.objectId)
        }
        return if (unHashedOnly) {
            // Business accounts always show a fixed manager label in this mode, whatever their
            // name.
            if (u?.initialRole == "business") {
                StringResources.get(context, "common_text_nexon_manager")
            } else {
                u?.getUnHashedScreenName()
                    ?: u?.screenName
                    ?: StringResources.get(context, "common_text_unknown")
            }
        } else {
            u?.screenName ?: StringResources.get(context, "common_text_unknown")
        }
    }

    suspend fun showScreenNameValidationError(context: Any?, text: String?, onComplete: (() -> Unit)?) {
        // Shows at most one toast, for the first matching case in this order. Too-short text
        // matches no case. onComplete still runs either way.
        when {
            isTooLong(text) -> {
                AlertHelper.showToast(context, StringResources.get(context, "common_msg_enter_name_length_guide"), 2)
            }
            containsSpecialChar(text) -> {
                AlertHelper.showToast(context, StringResources.get(context, "common_msg_special_character_not_allowed"), 2)
            }
            isNumericOnly(text) -> {
                AlertHelper.showToast(context, StringResources.get(context, "common_msg_only_number_not_allowed"), 2)
            }
        }
        onComplete?.invoke()
    }
}
