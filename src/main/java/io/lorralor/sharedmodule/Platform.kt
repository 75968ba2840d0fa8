/*
 * Gathers Android device, locale, version and telephony details in one singleton and wraps
 * SharedPreferences to persist strings, JSON-encoded maps and a login-attempt counter. Most
 * helpers take the context as Any? and do nothing or return null when it is not an Android
 * Context. Locale and build fields are read once, on first access to the object, while version
 * stays a date-based placeholder until init supplies package info. getLoginAttempts and
 * setLoginAttempts share the MTK_LOGIN_ATTEMPTS preferences, and the setter reads the current
 * state before writing. The object also builds Ktor clients, caches a libsodium availability check
 * and posts callbacks to the main thread.
 */
package io.lorralor.sharedmodule

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageInfo
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.HashMap
import java.util.Locale
import java.util.TimeZone

import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.UserAgent
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.serialization.kotlinx.json.json

import kotlin.random.Random

import kotlinx.datetime.Clock

import cloud.CloudClient

object Platform {
  val isAndroid: Boolean
    get() = true

  val system: String
    get() = "android"

  val platform: String
    get() = "Android ${Build.VERSION.SDK_INT}"
  /**
   * Like the other initialized vals here, this is captured once when Platform is first accessed,
   * so later changes to the default locale or time zone are not seen.
   */
  val systemTimeZone: String = TimeZone.getDefault().id
  val systemCountryCode: String? = Locale.getDefault().country
  /**
   * English name of the default locale's country, for example DE gives Germany; it falls back to
   * Unknown only when the code is null.
   */
  val systemCountryName: String = systemCountryCode?.let { Locale("en", it).getDisplayCountry(Locale("en", "US")) } ?: "Unknown"

  val locale: String = Locale.getDefault().language
  val fullLocale: String = Locale.getDefault().toString()
  val osVersion: String = Build.VERSION.RELEASE
  val modelName: String = Build.MODEL
  /**
   * Before init runs this holds unknown/ followed by today's yyyyMMdd date; only init replaces it.
   */
  var version = joinVersion("unknown", todayDate())
    private set

  // Emulators report a blank radio version
  val isOnEmulator: Boolean
    get() {
      // True only when the radio version is non-null and blank, so a null radio version counts as
      // not an emulator.
      return Build.getRadioVersion()
        ?.takeIf { it.isBlank() } != null
    }

  fun init(context: Any?) {
    val version = getPackageInfo2(context)?.versionName ?: "unknown"
    // Without package info, today's date stands in for the code; with versionName 1.2 and code 45,
    // version becomes 1.2/45.
    val versionCode = getPackageInfo2(context)?.let { versionCode(it) } ?: todayDate()
    Platform.version = joinVersion(version, versionCode)
  }
  private fun getPackageInfo2(context: Any?): PackageInfo? = (context as? Context)?.let { c -> c.packageManager.getPackageInfo(c.packageName, 0) }
  private fun todayDate(): String = SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(Calendar.getInstance().time)
  private fun versionCode(pInfo: PackageInfo): String = pInfo.longVersionCode.toString()
  private fun joinVersion(version: String, versionCode: String) = "$version/$versionCode"

  private fun runCallback(callback: () -> Unit) {
    callback.invoke()
  }

  /**
   * Unwraps a JSON response string: {"result":"ok"} gives ok, an object without result gives the
   * parsed map, and a non-string input parses as null so the input itself is returned; any parse
   * failure yields null.
   */
  fun convertHttpResponse(result: Any?): Any? = try {
    val res = Gson().fromJson(result as? String, HashMap::class.java)
    res?.get("result") ?: res ?: result
  } catch (t: Throwable) {
    null
  }

  fun getLoginAttempts(androidContext: Any?): Map<String, Any>? =
    (androidContext as? Context)?.let { context ->
      context.getSharedPreferences("MTK_LOGIN_ATTEMPTS", 0)?.let {
        val count = it.getLong("count", 0L)
        val lastTime = it.getLong("lastTime", 0L)
        // Reports nothing until an attempt with a timestamp has been recorded.
        if (count > 0 && lastTime > 0L) { mapOf("lastTime" to lastTime, "count" to count) } else null
      }
    }

  fun getOSPrefix(code: String): String = "android_$code"

  fun getPersistentStringObjectOnDevice(androidContext: Any?, fileName: String?, field: String?): Map<String, String>? =
    (androidContext as? Context)?.let { context ->
      context.getSharedPreferences(fileName, 0)?.let {
        // setPersistentStringObjectOnDevice stores the map as JSON, and this decodes it back into
        // a string map.
        it.getString(field, null)?.let { jsonStr ->
          Gson().fromJson<Map<String, String>>(jsonStr, object: TypeToken<Map<String, String>>(){}.type)
                }
            }
        }

  fun getPersistentStringOnDevice(androidContext: Any?, fileName: String?, key: String): String? =
    (androidContext as? Context)?.let { context ->
      context.getSharedPreferences(fileName, 0)?.let {
        it.getString(key, null)
      }
    }

  val randomGenerator: Random
    get() =
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
        // Below API 33, each access builds a new generator seeded with the current milliseconds.
        Random(System.currentTimeMillis())
      } else {
        Random.Default
      }

  @SuppressLint("MissingPermission")
  fun getSimInfo(context: Any): List<Map<String, String>> {
    return try {
      val subscriptionManager =
        (context as Context).getSystemService(SubscriptionManager::class.java)
      // A missing manager or list gives an empty result, and any throwable while reading also
      // falls back to an empty list below.
      val simInfoList = subscriptionManager?.activeSubscriptionInfoList ?: emptyList()
      val simInfoMaps = ArrayList<Map<String, String>>()
      for (simInfo in simInfoList) {
        val simInfoMap = HashMap<String, String>()
        simInfoMap["carrierCountryCode"] = simInfo.countryIso.uppercase()
        simInfoMap["carrierName"] = simInfo.carrierName.toString()
        simInfoMaps.add(simInfoMap.toMap())
      }
      simInfoMaps.toList()
    } catch (t: Throwable) {
      emptyList()
    }
  }

  @SuppressLint("ServiceCast")
  fun getTelephoneCountryCode(context: Any): String {
    val tm = (context as Context).getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
    return tm?.networkCountryIso?.uppercase() ?: "Unknown"
  }

  fun getUUID(androidContext: Any?): String =
    Settings.Secure.getString(
      (androidContext as Context).contentResolver,
      Settings.Secure.ANDROID_ID
    )

  val useLibsodium: Boolean
    get() {
      // The class lookup runs only on the first read, and libsodiumLoaded caches its outcome for
      // later calls.
      if (libsodiumLoaded == null) {
        libsodiumLoaded =
          try {
            Class.forName("com.ionspin.kotlin.crypto.LibsodiumInitializer").run { true }
          } catch (t: Throwable) {
            false
          }
      }
      return libsodiumLoaded ?: false
    }

  /**
   * Builds a fresh client on each call; expectSuccess makes Ktor throw on non-2xx responses.
   */
  fun httpClient(): HttpClient {
    return HttpClient(OkHttp) {
      install(ContentNegotiation) {
        json(CloudClient.json)
      }
      install(UserAgent) {
        agent =  "x-sample-client: mobile-android"
      }
      expectSuccess = true
    }
  }

  fun removePersistentDataOnDevice(androidContext: Any?, fileName: String?, field: String?) {
    (androidContext as? Context)?.let { context ->
      context.getSharedPreferences(fileName, 0)?.let { sharedPref ->
        with (sharedPref.edit()) {
          remove(field)
          // commit writes synchronously, so the removal is stored when this returns.
          commit()
        }
      }
    }
  }

  private var libsodiumLoaded: Boolean? = null
  fun runOnUiThread(callback: () -> Unit) {
    // Always posts, so the callback runs later on the main looper even when called from the main
    // thread.
    Handler(Looper.getMainLooper()).post { runCallback(callback) }
  }

  fun setLoginAttempts(androidContext: Any?) {
    (androidContext as? Context)?.let { context ->
      context.getSharedPreferences("MTK_LOGIN_ATTEMPTS", 0)?.let { sharedPref ->
        getLoginAttempts(androidContext).let { map ->
          val now: Long = Clock.System.now().epochSeconds
          // No usable stored state, meaning a first attempt or an incomplete record, so counting
          // starts at one.
          if (map == null) {
            with(sharedPref.edit()) {
              putLong("count", 1L)
              putLong("lastTime", now)
              commit()
            }
          } else {
            // With lastTime 1000, an attempt at 1601 resets count to 1, while one at 1600 adds
            // one; lastTime always moves to now.
            with(sharedPref.edit()) {
              putLong("lastTime", now)
              // The count starts over once 600 seconds have passed since the last attempt
              if (now > (map["lastTime"] as Long) + 600) {
                putLong("count", 1L)
              } else {
                putLong("count", sharedPref.getLong("count", 0L) + 1L)
              }
              commit()
            }
          }
        }
      }
    }
  }

  fun setPersistentStringObjectOnDevice(androidContext: Any?, fileName: String?, field: String?, value: Map<String, String>?) {
    (androidContext as? Context)?.let { context ->
      context.getSharedPreferences(fileName, 0)?.let { sharedPref ->
        with (sharedPref.edit()) {
          // Gson serializes a null map as the text null.
          val jsonStr = Gson().toJson(value)
          putString(field, jsonStr)
          commit()
        }
      }
    }
  }

  fun setPersistentStringOnDevice(androidContext: Any?, fileName: String?, field: String?, value: String?) {
    (androidContext as? Context)?.let { context ->
      context.getSharedPreferences(fileName, 0)?.let { sharedPref ->
        with (sharedPref.edit()) {
          putString(field, value)
          commit()
        }
      }
    }
  }
}
