/*
 * Supplies one store UUID per process that survives restarts: the companion computes it once on
 * first use, taking the saved value from NXPStorePreference or else creating a random one and
 * saving it.
 */
package com.callalin.core_ktx.store

import com.callalin.core_ktx.core.log.ToyLog
import java.util.UUID

internal class NXPStoreUUID {
    companion object {
        val uuid: String = NXPStoreUUID().getNexonStoreUUID().also {
            ToyLog.dd("storeUUID:$it")
        }
    }

    private fun getNexonStoreUUID(): String {
        // A found value is saved again unchanged; if the preferences were never initialized, the
        // read gives an empty string and the save fails, so each process gets a new UUID.
        return getPreferenceUUID()?.also(::save) ?: getRandomUUID().apply(::save)
    }

    private fun getPreferenceUUID(): String? {
        NXPStorePreference.uuid.let {
            if (it.isEmpty()) {
                return null
            } else {
                ToyLog.dd("get storeUUID form Preference.")
                return it
            }
        }
    }

    private fun getRandomUUID(): String {
        ToyLog.dd("create storeUUID.")
        return UUID.randomUUID().toString()
    }

    private fun save(uuid: String) {
        if (uuid.isNotEmpty()) {
            val result = setValue(uuid)
            ToyLog.dd("Save StoreUUID for Preference. result:$result")
        }
    }

    private fun setValue(value: String): Boolean {
        return NXPStorePreference.setUUID(value)
    }
}
