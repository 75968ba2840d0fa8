package com.callalin.core_ktx.core.utils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Date Util.
 *
 * @constructor Create empty Nxp date util
 */
object NXPDateUtil {

    const val DATE_FORMAT_YYYY_MM_DD = "yyyy.MM.dd"

    /**
     * 정해진 포맷에 맞춰서 시간을 더한다.
     *
     * @param date 날짜. 비어 있으면 현재 UTC 시간을 사용한다.
     * @param fromFormatString 시간 문자열 포맷.
     * @param hour Hour 수정.
     * @return String 변경되 시간 문자열.
     */
    fun changeHour(date: String?, fromFormatString: String, hour: Int): String {
        // The calendar runs in UTC, so adding hours is pure elapsed time with no daylight-saving
        // jumps. For example, 23:00 plus 2 gives 01:00 on the next day.
        val utcTimeZone: TimeZone = TimeZone.getTimeZone("UTC")
        val cal: Calendar = Calendar.getInstance(utcTimeZone)
        val sdf = SimpleDateFormat(fromFormatString)
        var strDate = date.orEmpty()
        // When the date is empty, the parser is set to UTC and seeded with the current UTC time.
        // Otherwise it parses and formats in the default zone, so both steps still use the same
        // zone.
        if (strDate.isEmpty()) {
            sdf.timeZone = utcTimeZone
            strDate = sdf.format(cal.time)
        }

        return try {
            cal.time = sdf.parse(strDate) as Date
            cal.add(Calendar.HOUR_OF_DAY, hour)
            sdf.format(cal.time)
        } catch (e: ParseException) {
            e.printStackTrace()
            ""
        }
    }

    /**
     * 시간을 더한다.
     *
     * @param strDate 날짜.
     * @param formatString 시간 문자열 포맷.
     * @param hour 추가될 시간
     * @return Date 변경된 시간. 파싱에 실패하면 null.
     */
    fun addHour(strDate: String, formatString: String, hour: Int): Date? {
        return try {
            // Both the calendar and the parser use the default time zone, so the returned instant
            // matches the string read in that zone.
            val cal: Calendar = Calendar.getInstance(Locale.ENGLISH)
            val sdf: SimpleDateFormat = SimpleDateFormat(formatString)
            cal.time = sdf.parse(strDate)
            cal.add(Calendar.HOUR_OF_DAY, hour)
            cal.time
        } catch (e: ParseException) {
            e.printStackTrace()
            null
        }
    }

    /**
     * 시간 문자열 Format 변경 [fromFormatString] -> [toFormatString].
     *
     * @param date 일자 문자열.
     * @param fromFormatString 변경전 Format 값.
     * @param toFormatString 변경할 Format 값.
     * @return Format 변경된 일자 문자열.
     */
    fun formattedDate(date: String, fromFormatString: String, toFormatString: String): String {
        val from = SimpleDateFormat(fromFormatString)
        val to = SimpleDateFormat(toFormatString)

        // Unparseable input falls back to the current time, so callers get today's date instead of
        // an error. Text after a matching prefix is ignored by parse.
        val d = try {
            from.parse(date) ?: Date()
        } catch (e: ParseException) {
            Date()
        }

        return to.format(d)
    }

    /**
     * Milli time의 Format 변경 [toFormatString].
     *
     * @param time <pre> Milli time (Date().milliTime)  </pre>
     * @param toFormatString
     * @return  Format변경된 일자 문자열.
     */
    fun formattedMillisTime(time: Long, toFormatString: String): String {
        var to = ""

        // Zero and negative times give an empty string, so the epoch itself is never formatted. An
        // invalid pattern also yields an empty string.
        if (time > 0) {
            try {
                to = SimpleDateFormat(toFormatString).format(time)
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
            }
        }

        return to
    }

    /**
     * Milli time의 Format 변경 [toFormatString] [timeZone].
     *
     * @param time <pre> Milli time (Date().milliTime)  </pre>
     * @param toFormatString
     * @param timeZone
     * @return  Format변경된 일자 문자열.
     */
    fun formattedMillisTime(time: Long, toFormatString: String, timeZone: String): String {
        return if (time > 0) {
            try {
                // An unknown zone ID gives GMT rather than an error.
                val zone = TimeZone.getTimeZone(timeZone)
                val to = SimpleDateFormat(toFormatString)
                to.timeZone = zone
                to.format(time)
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
                ""
            }
        } else {
            ""
        }
    }

    /**
     * 시간 문자열 Format 변경 [fromFormatString] -> [toFormatString].
     *
     * @param date 일자 문자열.
     * @param fromFormatString 변경 전 Format 값.
     * @param toFormatString 변경할 Format 값.
     * @param locale 변경할 Locale 값.
     * @return Format 변경된 일자 문자열.
     */
    fun formattedDate(
        date: String,
        fromFormatString: String,
        toFormatString: String,
        locale: Locale
    ): String {
        // The locale controls month and weekday names on both the parse side and the output side.
        val from = SimpleDateFormat(fromFormatString, locale)
        val to = SimpleDateFormat(toFormatString, locale)
        val d = try {
            from.parse(date) ?: Date()
        } catch (e: ParseException) {
            Date()
        }

        return to.format(d)
    }

    /**
     * 시간 문자열 Format 변경 [toFormatString].
     *
     * @param date 변경할 일자.
     * @param toFormatString 변경할 Format
     * @return Format 변경된 문자열
     */
    fun formattedDate(date: Date, toFormatString: String): String {
        val to = SimpleDateFormat(toFormatString)

        return to.format(date)
    }

    /**
     * 시간 문자열 Format 변경 [toFormatString].
     *
     * @param date 변경할 일자.
     * @param toFormatString 변경할 Format
     * @param locale 변경할 Locale 값.
     * @return Format 변경된 문자열
     */
    fun formattedDate(date: Date, toFormatString: String, locale: Locale): String {
        val to = SimpleDateFormat(toFormatString, locale)

        return to.format(date)
    }

    /**
     * 오늘 날짜 가져오기.
     *
     * @param format 날짜 문자셀
     * @return 오늘 날짜 문자열
     */
    fun getTodayDateString(format: String): String {
        // Uses the default zone and locale.
        val today = Calendar.getInstance()
        val sdf = SimpleDateFormat(format)
        return sdf.format(today.time)
    }

    /**
     * 현재 시간을 원하는 포맷에 따라 String으로 리턴.
     *
     * @param format 날짜 문자셀
     * @return String 현재 시간에 포맷팅된 String으로 반환
     */
    fun getCurrentTimeFormat(format: String): String {
        return SimpleDateFormat(format).format(Date(System.currentTimeMillis()))
    }

    /**
     * 현재 시간과 Timezone을 원하는 포맷에 따라 String으로 리턴.
     *
     * @param format 날짜 문자열
     * @param timeZone Timezone 문자열
     * @return String 현재 시간에 포맷팅된 String으로 반환
     */
    fun getCurrentTimeWithTimeZoneFormat(format: String, timeZone: String): String {
        val currentTimeZone = SimpleDateFormat(format).apply {
            // An unrecognised zone ID gives GMT here too.
            this.timeZone = TimeZone.getTimeZone(timeZone)
        }
        return currentTimeZone.format(Date())
    }

    /**
     * UTC 시간
     *
     * @return 기본 TimeZone의 UTC offset (시간 단위) 문자열.
     */
    fun getCurrentTimeZoneOffset(): String {
        // The raw offset leaves out daylight saving, and integer division truncates. For example,
        // 32400000 gives "9", and +5:30 gives "5".
        return (TimeZone.getDefault().rawOffset / 3600000).toString()
    }
}
