/*
 * Stores one application configuration in a private SharedPreferences file and rebuilds it later
 * as its original concrete class. initialize must run first; until then the getter returns null
 * and both writers do nothing. Saving wraps the config in NXPApplicationConfigInfo, which records
 * its runtime class name beside its own JSON, then stores that wrapper as JSON under one key;
 * reading reverses both steps.
 */
package com.callalin.core_ktx.core.utils.preference

import android.content.Context
import android.content.SharedPreferences
import com.callalin.core_ktx.core.android.NXPApplicationConfigInterface
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.utils.NXPJsonUtil

object NXPApplicationPreferences {
    private const val PREF_NAME = "nxp_toy_application_pref"

    private const val KEY_APPLICATION_CONFIG_INFO = "nxp_application_config_info"

    /**
     * Null until initialize is called; each method checks it instead of failing.
     */
    private var preference: SharedPreferences? = null

    val applicationConfig: NXPApplicationConfigInterface?
        /**
         * return saved configuration which is implementation of NXPApplicationConfigInterface
         *
         * @return NXPApplicationConfigInterface or null, caller must take care of the null case.
         */
        get() {
            val configInfoString = preference?.getString(KEY_APPLICATION_CONFIG_INFO, null)

            if (configInfoString.isNullOrEmpty()) {
                return null
            }

            var configInfo: NXPApplicationConfigInfo? = null
            try {
                // A failure here returns null but leaves the stored string in place, unlike the
                // null case below.
                configInfo = NXPJsonUtil.fromObject(
                    configInfoString,
                    NXPApplicationConfigInfo::
                    class.java
                )
            } catch (e: Exception) {
                ToyLog.d("Failed to parse configInfoString. Exception : {$e.toString()}")
                e.printStackTrace()
                return null
            }

            val appConfig = configInfo?.getApplicationConfig()
            if (appConfig == null) {
                // Reached when the wrapper parsed but the inner config could not be rebuilt (empty
                // fields, unknown class, bad JSON or wrong type), so the unusable entry is
                // deleted.
                removeApplicationConfig()
                return null
            }

            return appConfig
        }

    fun initialize(context: Context) {
        preference = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
    }

    internal fun removeApplicationConfig() {
        preference?.run {
            edit().apply {
                remove(KEY_APPLICATION_CONFIG_INFO)
                apply()
            }.apply()
        }
    }

    /**
     * store raw string for NXPApplicationConfigInterface.
     * if it failed to convert NXPApplicationConfigInterface into String, it does not save.
     *
     * @param appConfig NXPApplicationConfigInterface for saving configuration info.
     */
    fun setApplicationConfig(appConfig: NXPApplicationConfigInterface) {
        if (preference == null) {
            return
        }

        var configInfoString: String? = null
        try {
            // The wrapper's constructor logs its own JSON failure and leaves appConfigData null,
            // which getApplicationConfig later treats as no config.
            val configInfo = NXPApplicationConfigInfo(appConfig)
            configInfoString = NXPJsonUtil.toJsonString(configInfo)
        } catch (e: Exception) {
            ToyLog.d("Failed converting appConfigInfo into json. Exception : {$e.toString()}")
            e.printStackTrace()
        }

        // Null only when serializing threw; the previously saved value then stays untouched.
        if (configInfoString == null) {
            return
        }

        preference!!.edit().apply {
            putString(KEY_APPLICATION_CONFIG_INFO, configInfoString)
            apply()
        }.apply()
    }

    private class NXPApplicationConfigInfo internal constructor(appConfig: NXPApplicationConfigInterface) {
        /**
         * Taken from the runtime class, not the interface, so Class.forName can later find the
         * concrete type to parse into.
         */
        private val className: String = appConfig::class.java.name
        private var appConfigData: String? = null

        init {
            try {
                appConfigData = NXPJsonUtil.toJsonString(appConfig)
            } catch (e: Exception) {
                ToyLog.d("Failed to convert appConfig into json. Exception : $e")
                e.printStackTrace()
            }
        }

        fun getApplicationConfig(): NXPApplicationConfigInterface? {
            if (className.isNotEmpty() && !appConfigData.isNullOrEmpty()) {
                try {
                    val convertedClass = Class.forName(className)

                    // If the named class does not implement the interface, the cast throws and the
                    // general catch below turns it into null.
                    return NXPJsonUtil.fromObject(
                        appConfigData,
                        convertedClass
                    ) as NXPApplicationConfigInterface
                } catch (e: ClassNotFoundException) {
                    ToyLog.d("Class not found for Name + $className. Exception : $e")
                    e.printStackTrace()
                } catch (e: Exception) {
                    ToyLog.d("Failed to parse appConfigData. Exception : $e")
                    e.printStackTrace()
                }

            }

            return null
        }
    }
}
