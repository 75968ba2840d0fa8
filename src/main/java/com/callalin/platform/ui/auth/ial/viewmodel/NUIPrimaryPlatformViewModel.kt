/*
 * Runs a primary-platform update on the main dispatcher and reports it through data-binding
 * observables. isInProgress is true only while NXPAuth.updatePrimaryPlatform is pending.
 * Afterwards a success stores the requested platformType in primaryPlatformType, and a failure is
 * mapped to an NUIError in error.
 */
package com.callalin.platform.ui.auth.ial.viewmodel

import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import com.callalin.core_ktx.auth.NXPAuth
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.platform.ui.model.NUIError
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class NUIPrimaryPlatformViewModel {
    val isInProgress = ObservableBoolean(false)
    val error = ObservableField<NUIError>()
    val primaryPlatformType = ObservableField<String?>()

    fun updatePrimaryPlatform(
        ppToken: String,
        platformType: String,
        platformUserID: String,
    ) {
        MainScope().launch {
            isInProgress.set(true)
            val result =
                NXPAuth.updatePrimaryPlatform(
                    ppToken = ppToken,
                    platformType = platformType,
                    platformUserID = platformUserID,
                )
            // Cleared before either outcome is published, on success and failure alike.
            isInProgress.set(false)

            if (result.isSuccess) {
                primaryPlatformType.set(platformType)
            }
            result.exceptionOrNull()?.let {
                val error = it as NXPError
                // Qualified because the local error shadows the observable; a missing text or
                // detail becomes an empty string.
                this@NUIPrimaryPlatformViewModel.error.set(
                    NUIError(
                        code = error.errorCode,
                        message = error.errorText ?: "",
                        description = error.errorDetail ?: "",
                    ),
                )
            }
        }
    }
}
