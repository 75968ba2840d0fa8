package com.callalin.core_ktx.core.log

import com.callalin.core_ktx.core.android.NXPApplicationConfigInterface
import com.callalin.core_ktx.core.android.NXPApplicationConfigManager
import com.callalin.core_ktx.core.utils.preference.NXPCommonPreferenceController as NXToyCommonPreferenceController
import com.callalin.core.session.NXToySessionManager

/**
 * 로그 생성 시 필요한 기본 데이터 추출을 위해 사용됩니다.
 */
internal object NXPLogBaseData {
    /**
     * Resolved on first access and reused after that, even when the result is null.
     */
    private val commonPreference by lazy { NXToyCommonPreferenceController.getInstance().preference }

    /**
     * 플렉스 인덱스 패턴을 리턴합니다.(pre : pre-toy.sdk.aos, alpha : test-toy.sdk.aos)
     * @return 설정된 플렉스 인덱스 패턴
     */
    @JvmStatic
    val plexIndexPatternKey: String
        get() {
            val serverEnv = NXPApplicationConfigManager.getInstance().serverEnvironment
            // The QA environment maps to "dev-". Any environment not listed here gets no prefix,
            // giving "toy.sdk.aos".
            val envString = when (serverEnv) {
                NXPApplicationConfigInterface.ServerEnvironment.Pre -> "pre-"
                NXPApplicationConfigInterface.ServerEnvironment.QA -> "dev-"
                NXPApplicationConfigInterface.ServerEnvironment.Alpha -> "test-"
                else -> ""
            }
            return "${envString}toy.sdk.aos"
        }

    /**
     * 서비스 ID를 리턴합니다.
     * @return 서비스 ID
     */
    @JvmStatic
    val serviceId: String
        get() {
            return NXPApplicationConfigManager.getInstance().serviceId
        }

    /**
     * 현재 유저의 아이디를 리턴합니다.
     * @return 현재 유저 아이디
     */
    @JvmStatic
    val userId: String
        get() {
            // "0" is returned when there is no valid session.
            return NXToySessionManager.getInstance().validSession?.userId ?: "0"
        }

    /**
     * 해당 디바이스의 UUID를 리턴합니다.
     * @return 해당 디바이스 UUID
     */
    @JvmStatic
    val uuid: String
        get() {
            // Empty when the preference is unavailable or the key is unset.
            return commonPreference?.getString("uuid", "") ?: ""
        }

    /**
     * 해당 디바이스의 UUID2를 리턴합니다.
     * @return 해당 디바이스 UUID2
     */
    @JvmStatic
    val userAgent: String
        get() {
            return NXToyCommonPreferenceController.getInstance().userAgent
        }

    @JvmStatic
    val uuid2: String
        get() {
            return commonPreference?.getString("uuid2", "") ?: ""
        }
}
