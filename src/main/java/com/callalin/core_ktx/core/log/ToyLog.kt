package com.callalin.core_ktx.core.log

import android.content.pm.PackageManager
import com.callalin.core_ktx.core.log.constant.NXPIntegrationTestCode
import com.callalin.core_ktx.core.log.constant.NXPLogLevel
import com.callalin.core_ktx.core.log.model.NXPLogCategory

/**
 * Call these methods directly from the code being logged. A helper wrapped around them would
 * itself be reported as the call site.
 */
object ToyLog {
    /**
     * Names this process's run in the logs that carry it.
     */
    val instanceId: String = java.util.UUID.randomUUID().toString()

    /**
     * 연동 테스트 로그 생성.
     * @param integrationTestCode 연동 테스트 코드(Enum)
     * @param message 원하는 메세지
     */
    @JvmStatic
    fun it(integrationTestCode: NXPIntegrationTestCode, message: String) {
        // it() is the only method here that passes its own test code. All the others pass
        // NotDefine.
        NXPLogManager.log(null, NXPLogLevel.DEBUG, integrationTestCode, message, mapOf())
    }

    /**
     * 에러 로그 생성
     * @param message 원하는 메세지
     */
    @JvmStatic
    fun e(message: String) {
        NXPLogManager.log(null, NXPLogLevel.ERROR, NXPIntegrationTestCode.NotDefine, message, mapOf())
    }

    /**
     * 디버그 로그 생성
     * @param message 원하는 메세지
     */
    @JvmStatic
    fun d(message: String) {
        NXPLogManager.log(null, NXPLogLevel.DEBUG, NXPIntegrationTestCode.NotDefine, message, mapOf())
    }

    /**
     * Infomation 로그 생성
     * @param message 원하는 메세지
     */
    @JvmStatic
    fun i(message: String) {
        NXPLogManager.log(null, NXPLogLevel.INFO, NXPIntegrationTestCode.NotDefine, message, mapOf())
    }

    /**
     * Infomation 로그 생성
     * @param message 원하는 메세지
     * @param features optional 붙일 수 있는 key, value 리스트
     */
    @JvmStatic
    fun i(message: String, features: Map<Any?, Any?>) {
        NXPLogManager.log(null, NXPLogLevel.INFO, NXPIntegrationTestCode.NotDefine, message, features)
    }

    /**
     * Verbose infomation 로그 생성
     * @param message 원하는 메세지
     */
    @JvmStatic
    fun v(message: String) {
        NXPLogManager.log(null, NXPLogLevel.VERBOSE, NXPIntegrationTestCode.NotDefine, message, mapOf())
    }

    /**
     * 로그 생성
     * @param message 원하는 메세지
     */
    @JvmStatic
    fun dd(message: String) {
        // Uses the DEVELOP level.
        NXPLogManager.log(null, NXPLogLevel.DEVELOP, NXPIntegrationTestCode.NotDefine, message, mapOf())
    }

    /**
     * 플랙스로 로그 전송을 활성화 할 것인지 설정합니다.
     * @param isSend Plex 전송 Flag
     */
    @JvmStatic
    fun setSendToServer(isSend: Boolean) {
        NXPLogManager.setSendToServer(isSend)
    }

    /**
     * toy controller에서 사용되는 logcat 로거를 초기화합니다.
     * @param packageManager 디바이스에 설치된 패키지 리스트
     */
    @JvmStatic
    fun setupLogcatLogger(packageManager: PackageManager) {
        NXPLogManager.setupLogcatLogger(packageManager)
    }
    /**
     * 카테고리 로그 생성. it, e, d, i 는 [category] 를 앞에 받는 형태로도 쓰입니다.
     * @param category 로그 카테고리
     * @param message 원하는 메세지
     * @param features optional 붙일 수 있는 key, value 리스트
     */
    @JvmStatic
    fun it(category: NXPLogCategory, integrationTestCode: NXPIntegrationTestCode, message: String) {
        NXPLogManager.log(category, NXPLogLevel.DEBUG, integrationTestCode, message, mapOf())
    }

    @JvmStatic
    @JvmOverloads
    fun e(category: NXPLogCategory, message: String, features: Map<out Any?, Any?> = mapOf()) {
        NXPLogManager.log(category, NXPLogLevel.ERROR, NXPIntegrationTestCode.NotDefine, message, features)
    }

    @JvmStatic
    @JvmOverloads
    fun d(category: NXPLogCategory, message: String, features: Map<out Any?, Any?> = mapOf()) {
        NXPLogManager.log(category, NXPLogLevel.DEBUG, NXPIntegrationTestCode.NotDefine, message, features)
    }

    @JvmStatic
    @JvmOverloads
    fun i(category: NXPLogCategory, message: String, features: Map<out Any?, Any?> = mapOf()) {
        NXPLogManager.log(category, NXPLogLevel.INFO, NXPIntegrationTestCode.NotDefine, message, features)
    }
}
