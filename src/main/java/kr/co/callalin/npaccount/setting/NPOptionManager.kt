/*
 * setOptions replaces the held options and copies the ones that are set into preference fields.
 * getOptions reads the held value, and the finalizer resets it to a default NXPOptions.
 */
package kr.co.callalin.npaccount.setting

import com.callalin.core_ktx.core.utils.NXPFinalizer
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import com.callalin.core_ktx.core.utils.preference.NXPCommonPreferenceController
import com.callalin.platform.settings.NXPOptions

/**
 * Keeps the options the game set, and writes each one it set into the preferences the SDK reads.
 */
object NPOptionManager {
    private var options = NXPOptions()

    @JvmField
    val finalizer = NXPFinalizer { options = NXPOptions() }

    fun getOptions(): NXPOptions = options.copy()

    fun setOptions(newOptions: NXPOptions) {
        options = newOptions.copy()
        with(NXPCommonPreferenceController) {
            // Each write runs only when its option is non-null, so a null option leaves the
            // earlier preference value in place.
            newOptions.loginTypeList?.let { optionUseMemberships = NXPJsonUtil.toJsonString(it).orEmpty() }
            newOptions.googleSignInInsteadOfGcidLoginOption?.let {
                // The nullable field only decides whether a write happens. The 1 or 0 comes from
                // the matching boolean.
                googleSignInInsteadOfGcidLogin = if (newOptions.isGoogleSignInInsteadOfGcidLogin) 1 else 0
            }
            newOptions.ngsmOption?.let { useNgsm = if (newOptions.isNgsmEnabled) 1 else 0 }
            newOptions.nexonCIOption?.let { useNexonCI = if (newOptions.useNexonCI()) 1 else 0 }
        }
    }
}
