package com.callalin.core_ktx.core.log.logger

import android.os.Bundle
import com.callalin.core_ktx.core.extensions.containsEmail
import com.callalin.core_ktx.core.extensions.maskedEmail
import kotlin.reflect.full.memberProperties
import kotlin.reflect.jvm.isAccessible
import kotlin.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONObject

/**
 * 리플렉션을 이용해 멤버 프로퍼티의 값을
 * [Map<String, Any?>] 형태로 반환하는 확장함수입니다.
 */
inline fun <reified T : Any> T.asMap(): Map<String, Any?> {
    val props = T::class.memberProperties.associateBy { it.name }
    return props.keys.associateWith {
        props[it]?.get(this)
    }
}

/**
 * Map, List, Primitive 등 객체를 재귀적으로 탐색하면서 E-Mail 주소로 판단되면 마스킹처리를 해줍니다.
 * 비밀번호, 토큰, 전화번호 등의 키에 해당하는 값은 "hidden" 으로 대체합니다.
 */
internal fun maskPersonalDataInObject(sourceObject: Any?): Any? {
    // Null and boxed primitive values are returned unchanged.
    if (sourceObject == null
        || sourceObject.javaClass.isPrimitive
        || sourceObject is Byte
        || sourceObject is Short
        || sourceObject is Int
        || sourceObject is Long
        || sourceObject is Float
        || sourceObject is Double
        || sourceObject is Char
        || sourceObject is Boolean
        || sourceObject is Void
    ) return sourceObject
    return when {
        sourceObject is String -> if (sourceObject.containsEmail()) sourceObject.maskedEmail else sourceObject

        // A data class becomes a map of property names to values, then gets masked like any other
        // map.
        sourceObject::class.isData -> maskPersonalDataInObject(
            sourceObject::class.memberProperties.associate {
                it.isAccessible = true
                it.name to it.getter.call(sourceObject)
            }
        )

        // Null Bundle values are stored as "null" before the map is masked.
        sourceObject is Bundle -> mutableMapOf<String, Any>().apply {
            sourceObject.keySet().forEach { k ->
                this[k] = sourceObject[k] ?: "null"
            }
        }.run {
            maskPersonalDataInObject(this)
        }

        sourceObject is List<*> -> sourceObject.run {
            mutableListOf<Any?>().apply {
                this@run.forEach { o ->
                    add(
                        maskPersonalDataInObject(o)
                    )
                }
            }
        }

        sourceObject is Map<*, *> -> {
            val passwordKeyNames1 = arrayOf(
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
                "Phone_Number",
            )
            mutableMapOf<Any, Any>().run {
                @Suppress("UNCHECKED_CAST")
                for (k in (sourceObject as Map<Any?, Any?>).keys) {
                    // Every key is stored in its String form. Matching keys compare
                    // case-insensitively, and null values become
                    // "null".
                    this[k.toString()] = when {
                        k is String && passwordKeyNames1.any {
                            k.equals(
                                it,
                                ignoreCase = true
                            )
                        } -> "hidden"

                        else -> maskPersonalDataInObject(sourceObject[k]) ?: "null"
                    }
                }
                this
            }
        }

        else -> sourceObject.toString()
    }
}

/**
 * [initialDelay] 이후 [period] 주기로 [action] 을 실행합니다. 각 실행은 Mutex 로 직렬화됩니다.
 */
fun scheduleCoroutineAtFixedRate(
    scope: CoroutineScope,
    period: Duration,
    initialDelay: Duration = Duration.ZERO,
    action: RunnableCoroutine
) {
    scope.launch {
        delay(initialDelay)
        // One mutex serves the whole schedule, so a run that outlasts the period makes the next
        // one be skipped instead of overlapping.
        val mutex = Mutex()
        while (true) {
            if (mutex.tryLock()) {
                launch {
                    try {
                        action.run()
                    } finally {
                        mutex.unlock()
                    }
                }
            }
            // The delay counts from launch, not completion, so start times stay on the period even
            // when runs are slow.
            delay(period)
        }
    }
}

internal fun <K, V> HashMap<K, V>.toJsonString(): String {
    return JSONObject(this as Map<*, *>).toString()
}
