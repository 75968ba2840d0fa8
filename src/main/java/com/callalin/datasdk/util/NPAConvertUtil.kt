package com.callalin.datasdk.util

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object NPAConvertUtil {
    private val gson = Gson()

    /**
     * Formats epoch milliseconds as "yyyy-MM-dd HH:mm:ss.SSS" in UTC, e.g. 0 gives
     * "1970-01-01 00:00:00.000".
     */
    fun convertToTimeString(time: Long): String {
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)
        dateFormat.timeZone = TimeZone.getTimeZone("UTC")
        return dateFormat.format(Date(time))
    }

    /**
     * Serializes the map, nested maps and lists included, to a JSON object. Entries whose value is
     * null are left out, and a null key is written as "null".
     */
    fun convertMapToString(map: Map<out String?, Any?>): String {
        return gson.toJson(map)
    }

    /**
     * Parses a JSON object. Numbers come back as Double. Text that is not a JSON object gives
     * null.
     */
    fun convertStringToMap(json: String): Map<String, Any?>? {
        return try {
            gson.fromJson(json, object : TypeToken<Map<String, Any?>>() {}.type)
        } catch (e: JsonParseException) {
            null
        }
    }

    /**
     * Parses a JSON array of objects. Numbers come back as Double.
     */
    fun fromListJson(json: String): List<Map<String, Any>>? {
        return gson.fromJson(json, object : TypeToken<List<Map<String, Any>>>() {}.type)
    }
}
