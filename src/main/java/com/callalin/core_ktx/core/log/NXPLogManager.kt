/*
 * Sends every log call to a registry of loggers keyed by their class. The plex logger is
 * registered when the object initializes. A logcat logger is added only after setupLogcatLogger
 * finds a package whose Base64 SHA-1 signature matches a stored value. Each call captures the
 * caller's class, method and line once and gives the same record to each non-null logger.
 */
package com.callalin.core_ktx.core.log

import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.util.Base64
import com.callalin.core_ktx.core.log.constant.NXPIntegrationTestCode
import com.callalin.core_ktx.core.log.constant.NXPLogLevel
import com.callalin.core_ktx.core.log.logger.NXPLogcatLogger
import com.callalin.core_ktx.core.log.logger.NXPLogger
import com.callalin.core_ktx.core.log.logger.NXPPlexLogger
import com.callalin.core_ktx.core.log.model.NXPLogCategory
import com.callalin.core_ktx.core.log.model.NXPStackTraceInfo
import java.security.MessageDigest

object NXPLogManager {
    private val loggers: MutableMap<Class<out NXPLogger>, NXPLogger?> = mutableMapOf()

    /**
     * setSendToServer looks up the plex logger by this same class key.
     */
    init {
        loggers[NXPPlexLogger::class.java] = NXPPlexLogger
    }

    /**
     * Takes a frame at a fixed stack depth, which relies on the exact call chain through log. If
     * that frame is inside ToyLog, the next frame out is used, so ToyLog wrappers report their own
     * caller. The class name keeps only what follows its last dot, so a.b.Foo becomes Foo.
     */
    private fun extractStackTrace(): NXPStackTraceInfo {
        val stackTraceElement = Thread.currentThread().stackTrace[5].let {
            if (it.className == ToyLog::class.java.name) Thread.currentThread().stackTrace[6] else it
        }

        val lineNumber = stackTraceElement.lineNumber.toString()
        val className = stackTraceElement.className
            .substring(stackTraceElement.className.lastIndexOf(".") + 1)
        val methodName = stackTraceElement.methodName

        return NXPStackTraceInfo(className, methodName, lineNumber)
    }

    private fun isToyControllerAppInstalled(packageManager: PackageManager): Boolean {
        return try {
            val packageInfo: PackageInfo = packageManager.getPackageInfo(
                "com.callalin.platform.mobile.toycontroller",
                PackageManager.GET_SIGNATURES
            )
            val signatures = packageInfo.signatures

            if (signatures.isNullOrEmpty()) {
                false
            } else {
                val messageDigest: MessageDigest = MessageDigest.getInstance("SHA-1")

                // digest() resets the digest, so each signature is hashed alone. The comparison
                // includes the trailing newline that Base64.DEFAULT appends, and any single match
                // returns true.
                signatures.any { signature ->
                    messageDigest.update(signature.toByteArray())
                    Base64.encodeToString(messageDigest.digest(), Base64.DEFAULT) == "8bv6YOGFv0JgnF+aEwTIpKoHA3w=\n"
                }
            }
        } catch (e: Exception) {
            // A missing package throws here and is treated as not installed.
            ToyLog.d("ToyControllerApp was not installed.")
            false
        }
    }

    private fun parseVarargs(vararg pairs: Any?): Map<String, Any?> =
        pairs.asList().chunked(2).associate {
            it[0].toString() to if (1 in it.indices) it[1] else "null value"
        }

    /**
     * 로그 생성.
     * @param category 로그 카테고리(없으면 null)
     * @param logLevel 로그 레벨(Enum)
     * @param integrationTestCode 연동 테스트 코드(Enum)
     * @param message 원하는 메세지
     * @param featureMap optional 붙일 수 있는 key, value 리스트
     */
    fun log(
        category: NXPLogCategory?,
        logLevel: NXPLogLevel,
        integrationTestCode: NXPIntegrationTestCode,
        message: String,
        featureMap: Map<out Any?, Any?>?
    ) {
        // With no loggers, return before capturing a stack trace.
        if (loggers.isEmpty()) {
            return
        }
        val serviceCode = integrationTestCode.name
        val stackTraceInfo = extractStackTrace()
        // The unchecked cast only restates the map's key type for addLog.
        loggers.forEach { (_, logger) ->
            @Suppress("UNCHECKED_CAST")
            logger?.addLog(
                logLevel,
                category,
                serviceCode,
                message,
                featureMap as Map<Any, Any?>?,
                stackTraceInfo
            )
        }
    }

    /**
     * 플랙스로 로그 전송을 활성화 할 것인지 설정합니다.
     * @param isSend plex로 로그 전송 활성화 Flag
     */
    fun setSendToServer(isSend: Boolean) {
        (loggers[NXPPlexLogger::class.java] as NXPPlexLogger?)?.sendToServer = isSend
    }

    /**
     * toy controller에서 사용되는 logcat 로거를 초기화합니다.
     * @param packageManager 디바이스에 설치된 패키지 리스트
     */
    fun setupLogcatLogger(packageManager: PackageManager) {
        // Returns early once a logcat logger exists, so repeated calls skip the signature check
        // and keep the existing instance.
        if (loggers[NXPLogcatLogger::class.java] != null) return

        if (isToyControllerAppInstalled(packageManager)) {
            loggers[NXPLogcatLogger::class.java] = NXPLogcatLogger()
        }
    }
}
