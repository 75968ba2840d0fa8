/*
 * Fetches conflicting-account details for an account migration notice and exposes the outcome
 * through data-binding observables. fetchMigrationNoticeInfo sets isLoading, then runs a
 * synchronous conflict-user request on the IO dispatcher. Back on the main dispatcher, it clears
 * isLoading and either publishes a NUIMigrationNoticeInfo or records an NUIError. Bound views
 * observe isLoading, error and migrationNoticeInfo.
 */
package com.callalin.platform.ui.auth.migration.arena.viewmodel

import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField

import com.callalin.core.auth.AuthErrorCode
import com.callalin.core.requestpostman.NXToyRequestPostman
import com.callalin.platform.ui.auth.migration.arena.NUIMigrationNoticeInfo
import com.callalin.platform.ui.model.NUIError

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import kr.co.callalin.npaccount.auth.request.NXPConflictUserInfoRequest
import kr.co.callalin.npaccount.auth.result.NXPConflictUserInfoResponse

class NUIArenaAccountMigrationNoticeViewModel {

    val isLoading = ObservableBoolean(false)
    val error = ObservableField<NUIError>()
    val migrationNoticeInfo = ObservableField<NUIMigrationNoticeInfo>()

    /**
     * currentProviderCode is not sent with the request; it is only copied into the current-user
     * part of the result.
     */
    fun fetchMigrationNoticeInfo(prevGuid: String, prevMemberType: Int, currentProviderCode: Int, token: String) {
        CoroutineScope(Dispatchers.Main).launch {
            isLoading.set(true)
            val response = withContext(Dispatchers.IO) {
                NXToyRequestPostman.getInstance().postSyncRequest(
                    NXPConflictUserInfoRequest(
                        prevMemberType,
                        prevGuid,
                        token
                    )
                )
            }

            isLoading.set(false)
            // Both checks must pass, so a success code paired with a different response type still
            // falls to the error branch.
            if (response.errorCode == AuthErrorCode.Success.value && response is NXPConflictUserInfoResponse) {
                error.set(null)
                // A missing email, last-access time or notice URL becomes an empty string rather
                // than null.
                migrationNoticeInfo.set(
                    NUIMigrationNoticeInfo(
                        NUIMigrationNoticeInfo.NUICurrentUser(
                            currentProviderCode,
                            response.result.email ?: ""
                        ),
                        NUIMigrationNoticeInfo.NUIPrevUser(
                            response.result.lastAccessedAt ?: ""
                        ),
                        response.result.noticeUrl ?: ""
                    )
                )
            } else {
                // The previously published migrationNoticeInfo is left as it was.
                error.set(NUIError(response.errorCode, response.errorText))
            }
        }
    }
}
