/*
 * Reads the app's own manifest metadata and manifest XML, and checks whether the app is in the
 * foreground. The typed metadata getters all pass through one private lookup that returns null on
 * any failure. Each getter casts that result and turns a failed cast into its own fallback value.
 * The manifest dump walks the binary manifest with a pull parser and rebuilds an indented text
 * form, one start tag per line.
 */
package com.callalin.core_ktx.core.utils

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.PowerManager
import com.callalin.core_ktx.core.log.ToyLog
import org.xmlpull.v1.XmlPullParser

object NXPApplicationUtil {

    private const val APP_INFO_META_TYPE_STRING = 1
    private const val APP_INFO_META_TYPE_BOOLEAN = 2
    private const val APP_INFO_META_TYPE_DOUBLE = 3
    private const val APP_INFO_META_TYPE_FLOAT = 4
    private const val APP_INFO_META_TYPE_INT = 0

    /**
     * Fetches the application info with GET_META_DATA and reads metaName with the Bundle getter
     * chosen by metaType. A metaType outside the five constants leaves the result null. If the app
     * declares no meta-data, metaData is null, the call on it throws, the exception is caught, and
     * null comes back.
     */
    private fun getAppMetaData(context: Context, metaType: Int, metaName: String): Any? {
        var result: Any? = null
        try {
            val appInfo = context.packageManager.getApplicationInfo(
                context.packageName, PackageManager.GET_META_DATA
            )
            when (metaType) {
                APP_INFO_META_TYPE_INT -> result = appInfo.metaData.getInt(metaName)
                APP_INFO_META_TYPE_STRING -> result = appInfo.metaData.getString(metaName)
                APP_INFO_META_TYPE_BOOLEAN -> result = appInfo.metaData.getBoolean(metaName)
                APP_INFO_META_TYPE_DOUBLE -> result = appInfo.metaData.getDouble(metaName)
                APP_INFO_META_TYPE_FLOAT -> result = appInfo.metaData.getFloat(metaName)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }

    /**
     * Returns a text rendering of the packaged AndroidManifest.xml, or a string starting with
     * "Manifest Read fail." when reading throws, since both Exception and Throwable are caught.
     * Only start tags and their attributes are written, each ending in '>'. End tags only reduce
     * the indent.
     */
    fun getAndroidManifest(activity: Activity): String {
        try {
            val parser =
                activity.applicationContext.createPackageContext(activity.packageName, 0).assets.openXmlResourceParser("AndroidManifest.xml")
            var eventType = parser.nextToken()
            var line = ""
            var indent = ""
            var name = ""
            val buffer = StringBuilder()

            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    if (line.isNotEmpty()) {
                        buffer.append("$line>\n")
                    }
                    // Each start tag deepens the indent by four spaces, so even the root element
                    // is indented by four.
                    indent += "    "
                    name = parser.name

                    // The tag line stays open so attributes can be appended. It is written out
                    // with its closing '>' when the next start tag arrives, or after the last event.
                    line = "$indent<$name"
                }

                // ws holds one space plus one per character of the tag name, so continuation
                // attribute lines line up under the first attribute. For uses-permission (15
                // chars), ws is 16 spaces; with the leading space added below, 'android:' starts
                // 17 columns past the indent, just as it does after '<uses-permission '.
                var ws = " "
                for (i in name.indices) ws += " "

                // attributes
                for (i in 0 until parser.attributeCount) {
                    line += if (i > 0) {
                        indent + ws + " android:" + parser.getAttributeName(i) + "=\"" + parser.getAttributeValue(i)
                    } else {
                        " android:" + parser.getAttributeName(i) + "=\"" + parser.getAttributeValue(i)
                    }
                    line += if (i == parser.attributeCount - 1) "\"" else "\"\n"
                }

                // Leaving an element removes four spaces and never goes below an empty indent.
                if (eventType == XmlPullParser.END_TAG) {
                    indent = if (indent.length > 3) {
                        indent.substring(0, indent.length - 4)
                    } else {
                        ""
                    }
                }
                eventType = parser.nextToken()
            }

            // Writes out the final open tag line, which no later start tag flushed.
            if (line.isNotEmpty()) {
                buffer.append("$line>\n")
            }
            parser.close()
            return buffer.toString()

        }catch (e: java.lang.Exception){
            e.printStackTrace()
            return "Manifest Read fail. $e"
        }catch (throwable: Throwable){
            throwable.printStackTrace()
            return "Manifest Read fail. $throwable"
        }
    }

    /**
     * Falls back to false when the lookup returned null. An absent key already reads as false from
     * Bundle.getBoolean.
     */
    fun getAppMetaDataTypeBoolean(context: Context, metaName: String): Boolean {
        return try {
            getAppMetaData(context, APP_INFO_META_TYPE_BOOLEAN, metaName) as Boolean
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * -1.0 marks a failed lookup, while Bundle.getDouble gives 0.0 for an absent key.
     */
    fun getAppMetaDataTypeDouble(context: Context, metaName: String): Double {
        return try {
            getAppMetaData(context, APP_INFO_META_TYPE_DOUBLE, metaName) as Double
        } catch (e: Exception) {
            e.printStackTrace()
            -1.0
        }
    }

    /**
     * -1f marks a failed lookup, while Bundle.getFloat gives 0 for an absent key.
     */
    fun getAppMetaDataTypeFloat(context: Context, metaName: String): Float {
        return try {
            getAppMetaData(context, APP_INFO_META_TYPE_FLOAT, metaName) as Float
        } catch (e: Exception) {
            e.printStackTrace()
            -1f
        }
    }

    /**
     * -1 means the lookup failed. A missing key reads as 0 from Bundle.getInt, so a caller cannot
     * tell a missing key from a stored 0.
     */
    fun getAppMetaDataTypeInteger(context: Context, metaName: String): Int {
        return try {
            getAppMetaData(context, APP_INFO_META_TYPE_INT, metaName) as Int
        } catch (e: Exception) {
            e.printStackTrace()
            -1
        }
    }

    /**
     * A missing key makes Bundle.getString return null, so the cast to String throws and the catch
     * returns null. Absence and failure therefore look the same to the caller.
     */
    fun getAppMetaDataTypeString(context: Context, metaName: String): String? {
        return try {
            getAppMetaData(context, APP_INFO_META_TYPE_STRING, metaName) as String
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    @JvmStatic
    fun getApplicationName(context: Context): String {
        val applicationInfo = context.applicationInfo
        return applicationInfo?.loadLabel(context.packageManager).toString()
    }

    /**
     * Returns true only when the screen is on and some process with IMPORTANCE_FOREGROUND lists
     * this app's package in its pkgList. A null or empty process list gives false. The SDK level
     * is logged on each call.
     */
    @Suppress("DEPRECATION")
    fun isRunningForeground(context: Context): Boolean {
        ToyLog.d("isRunningForeground. build version:${Build.VERSION.SDK_INT}")
        val pm = context.getSystemService(Context.POWER_SERVICE) as PowerManager

        // isScreenOn is the call the DEPRECATION suppression covers. A screen that is off returns
        // false before any process list is read.
        val isScreenOn = pm.isScreenOn
        if (!isScreenOn) {
            return false
        }

        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

        val runningProcList = am.runningAppProcesses
        if (runningProcList == null || runningProcList.isEmpty()) {
            return false
        }

        val runningTasks = am.runningAppProcesses
        val topActivity = ArrayList<ActivityManager.RunningAppProcessInfo>()
        // Gathers the foreground processes first, then compares each one's package names with
        // context.packageName.
        for (task in runningTasks) {
            if (task.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                topActivity.add(task)
            }
        }

        if (topActivity.isNotEmpty()) {
            for (rti in topActivity) {
                for (activeName in rti.pkgList) {
                    if (activeName == context.packageName) {
                        return true
                    }
                }
            }
        }
        return false
    }
}
