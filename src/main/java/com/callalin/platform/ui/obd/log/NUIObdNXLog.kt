package com.callalin.platform.ui.obd.log

import android.content.Context
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.OBD
import com.callalin.core_ktx.core.utils.ExcludeFromDocs
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import com.callalin.platform.stat.NXPNXLog
import com.callalin.platform.ui.analytics.eventkeys.NUIEventKeys
import java.lang.System.currentTimeMillis
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.lang.Math.rint

/**
 * Holds the start time between calls, so only one download is timed at once, and a start log must
 * come before a complete or failure log.
 */
@ExcludeFromDocs
internal object NUIObdNXLog {

    private const val TOY_PUSH_LOG = "TOY_PushLog"
    private const val TOY_DOWNLOAD_START = "TOY_DownloadStart"
    private const val TOY_DOWNLOAD_FAILED = "TOY_DownloadFailed"
    private const val TOY_DOWNLOAD_COMPLETE = "TOY_DownloadComplete"

    /**
     * EventKeys Log key Constants
     */
    private const val EVENT_KEYS_DOWNLOAD_COMPLETE = "DownloadComplete"

    /**
     * 다운로드 시작 시간
     */
    private var downloadStartTime = 0L

    /**
     * @param applicationContext
     * @param errorCode 오류코드
     * @param downloadedBytes 다운로드한 용량.
     * @param isAppForeground 앱이 포그라운드 상태인지 여부.
     *
     * @description 다운로드 완료 로그를 전송 하는 메소드
     */
    fun sendDownloadCompleteLog(
        applicationContext: Context,
        errorCode: Int,
        downloadedBytes: Long,
        isAppForeground: Boolean
    ) {
        val downloadSpeed = getDownloadSpeed(downloadedBytes)

        // One formatter serves both timestamps here; SimpleDateFormat is not thread-safe, so a new
        // one is made per call.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US)

        // In the background the completion is also sent as an NXLog with the push time; tracking
        // runs in both cases.
        if (!isAppForeground) {
            val pushLogMap = mapOf(
                "pushsendingtime" to convertTimeToFormatString(
                    currentTimeMillis(),
                    dateFormat
                ), "patchertype" to "obd"
            )
            NXPNXLog.sendNXLog(TOY_DOWNLOAD_COMPLETE, NXPJsonUtil.toJsonString(pushLogMap))
        }
        // Speed is rounded to two decimals: 2500.4567 becomes 250045.67, rint gives 250046.0, and
        // dividing back gives 2500.46. The finish time falls back to an empty string, while the
        // other logs may carry null.
        val downloadCompleteLogMap = mapOf(
            "downloadfinishtime" to convertTimeToFormatString(
                currentTimeMillis(),
                dateFormat
            ).orEmpty(),
            "errorcode" to errorCode,
            "downloadspeed" to rint(downloadSpeed * 100).div(100.0), // 소수점 둘째자리까지 표시.
            "patchertype" to "obd"
        )
        NUIEventKeys.trackingEvent(
            applicationContext,
            EVENT_KEYS_DOWNLOAD_COMPLETE,
            downloadCompleteLogMap
        )
    }


    /**
     * @param errorCode 오류코드
     * @param downloadedBytes 다운로드한 용량.
     *
     * @description 다운로드 실패에 대한 로그 전송 메소드
     */
    fun sendDownloadFailureLog(errorCode: Int, downloadedBytes: Long) {
        val downloadSpeed = getDownloadSpeed(downloadedBytes)
        val downloadFailureLogMap = mapOf(
            "time" to convertTimeToFormatString(
                currentTimeMillis(),
                SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US)
            ),
            "errorcode" to errorCode,
            "downloadspeed" to rint(downloadSpeed * 100).div(100.0), // 소수점 둘째자리까지 표시.
            "patchertype" to "obd"
        )
        NXPNXLog.sendNXLog(TOY_DOWNLOAD_FAILED, NXPJsonUtil.toJsonString(downloadFailureLogMap))
    }

    /**
     * @param downloadSize 필요한 다운로드 사이즈.
     * @param downloadCount 다운로드 할 번들 개수.
     * @param freeSpace 사용할 수 있는 용량.
     * @param downloadGroup 다운로드 할 번들 그룹.
     *
     * @description 다운로드 시작에 대한 로그 전송 메소드
     */
    fun sendDownloadStartLog(
        downloadSize: Long,
        downloadCount: Int,
        freeSpace: Long,
        downloadGroup: Set<String>
    ) {

        // Complete and failure logs measure speed from this moment, so it must be set before
        // either of them is sent.
        downloadStartTime = currentTimeMillis()

        val downloadStartLogMap = mapOf(
            "downloadstarttime" to convertTimeToFormatString(
                downloadStartTime,
                SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US)
            ),
            "downloadsize" to downloadSize,
            "downloadcount" to downloadCount,
            "freespace" to freeSpace,
            "downloadgroup" to downloadGroup,
            "patchertype" to "obd"
        )

        NXPNXLog.sendNXLog(TOY_DOWNLOAD_START, NXPJsonUtil.toJsonString(downloadStartLogMap))
    }

    /**
     * @param title 알림 제목
     * @param message 알림 메세지.
     *
     * @description 알림에 대한 로그를 전송하는 메소드.
     */
    fun sendLocalPushLog(title: String, message: String) {
        val localNotificationLogMap = mapOf(
            "pushlogtype" to "0",
            "ostype" to "1",
            "localpushflag" to "1",
            "pushsourcetype" to "obd",
            "subject" to title,
            "body" to message
        )

        NXPNXLog.sendNXLog(TOY_PUSH_LOG, NXPJsonUtil.toJsonString(localNotificationLogMap))
    }

    /**
     * @param downloadedBytes 다운로드한 용량.
     *
     * @description 다운로드 속도를 반환 하는 메소드
     */
    private fun getDownloadSpeed(downloadedBytes: Long): Double {
        // Bytes per millisecond since the last start log, e.g. 5,000,000 bytes over 2,000 ms gives
        // 2500.0; zero elapsed time returns 0.0 rather than Infinity or NaN.
        val duration = currentTimeMillis() - downloadStartTime
        return if (duration != 0L) {
            val speed = downloadedBytes.toDouble() / duration
            speed
        } else 0.0
    }

    /**
     * @param time 변환할 timeStamp
     * @param dateFormat 변환할 format
     *
     * @description timeStamp값을 원하는 format으로 변환하는 메소드
     */
    fun convertTimeToFormatString(time: Long, dateFormat: SimpleDateFormat): String? {
        return try {
            // The pattern writes a literal 'Z', so the zone is forced to UTC; this changes the
            // caller's formatter.
            dateFormat.timeZone = TimeZone.getTimeZone("UTC")

            dateFormat.format(Date(time))
        } catch (e: IllegalArgumentException) {
            // A formatting failure is logged and returns null instead of throwing.
            ToyLog.e(OBD.OBD, e.toString())
            null
        }
    }

}
