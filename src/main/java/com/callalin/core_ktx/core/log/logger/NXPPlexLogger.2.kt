package com.callalin.core_ktx.core.log.logger

import android.os.Bundle

import com.callalin.core_ktx.core.extensions.containsEmail
import com.callalin.core_ktx.core.extensions.getMaskedEmail

import kotlin.time.Duration

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import org.json.JSONObject

/**
 * Shared by every scheduleCoroutineAtFixedRate call, so actions from different schedules never run
 * at the same time.
 */
val mutex = Mutex()

inline fun <reified T : Any> T.asMap(): Map<String, Any?> {
    val props = T::class.members.associateBy { it.name }
    return props.keys.associateWith { props[it]?.call(this) }
}

/**
 * Omits personal data from [sourceObjects]
 *
 * @param sourceObjects Any
 */
internal fun maskPersonalDataInObject(sourceObjects: Any?) =
    sourceObjects?.let { obj ->
        if (obj::class.java.isPrimitive ||
            obj is Byte ||
            obj is Short ||
            obj is Int ||
            obj is Long ||
            obj is Float ||
            obj is Double ||
            obj is Char ||
            obj is Boolean ||
            obj is Void
        ) {
            obj
        } else if (obj is String) {
            if (obj.containsEmail()) obj.getMaskedEmail() else obj
        } else if (obj::class.isData) {
            maskPersonalDataInObject(obj.asMap())
        } else if (obj is Bundle) {
            val hashMap = LinkedHashMap<String, Any?>()
            for (key in obj.keySet()) {
                // Null bundle values become the text "null", matching how the map branch reports
                // them.
                hashMap[key] = obj.get(key) ?: "null"
            }
            maskPersonalDataInObject(hashMap)
        } else if (obj is List<*>) {
            obj.map { maskPersonalDataInObject(it) }
        } else if (obj is Map<*, *>) {
            val restricted = arrayOf(
                "pw",
                "password",
                "pass_word",
                "passwd",
                "token",
                "thirdPartyToken",
                "accessToken",
                "key_accessToken",
                "nptoken",
                "access_Token",
                "PhoneNumber",
                "Phone_Number"
            )
            val modifiedMap: MutableMap<Any?, Any?> = LinkedHashMap()
            val origMap: Map<*, *> = obj
            for (key in origMap.keys) {
                // Null keys are dropped from the result rather than carried over.
                if (key == null) continue
                if (key is String) {
                    var containsRestricted = false
                    for (str in restricted) {
                        // Ignores case but needs the whole key to match, so "TOKEN" is hidden
                        // while "userToken" is not.
                        if (key.equals(str, true)) {
                            containsRestricted = true
                            break
                        }
                    }
                    if (containsRestricted) {
                        modifiedMap[key] = "hidden"
                        continue
                    }
                }
                // Null values are stored as the text "null".
                val modified = origMap[key]?.let { maskPersonalDataInObject(it) }
                if (modified == null) {
                    modifiedMap[key] = "null"
                } else {
                    modifiedMap[key] = modified
                }
            }
            modifiedMap
        } else {
            // Anything else is flattened to its toString() and not searched for emails.
            obj.toString()
        }
    } ?: sourceObjects

fun scheduleCoroutineAtFixedRate(
    scope: CoroutineScope,
    period: Duration,
    initialDelay: Duration = Duration.ZERO,
    action: RunnableCoroutine
) {
    scope.launch {
        delay(initialDelay)
        while (true) {
            // Each tick runs in its own child so a slow action doesn't push back the next tick;
            // the mutex still keeps runs one at a time.
            launch {
                mutex.withLock { action.run() }
            }
            delay(period)
            // A zero period means run once.
            if (period == Duration.ZERO) break
        }
    }
}

internal fun <K : Any, V : Any> HashMap<K, V>.toJsonString(): String {
    return JSONObject(this).toString()
}
