/*
 * Fetches entitlements through NUIOoapHandler once a valid session exists and the store client has
 * initialized. A missing session or a failed initialization comes back as Result.failure rather
 * than being thrown.
 */
package com.callalin.platform.ui.store

import android.content.Context
import com.callalin.core.session.NXToySessionManager
import com.callalin.platform.ui.store.billing.NUIOoapHandler
import com.callalin.platform.ui.store.model.NUIGetOoapEntitlementsParams
import kotlinx.coroutines.CoroutineScope

internal class GetOoapEntitlementsBody(
    private val context: Context,
    private val impl: NUIStoreClientImpl,
    private val params: NUIGetOoapEntitlementsParams
) {
    suspend operator fun invoke(scope: CoroutineScope): Result<List<NUIEntitlement>> {
        val session = NXToySessionManager.getInstance().validSession
            ?: return Result.failure(NUIStoreLocalizedErrors(context).invalidUser("not logged in user."))

        impl.initialize(context).onFailure { return Result.failure(it as NUIStoreError) }

        val handler = NUIOoapHandler()
        // The params are copied with the session's nptoken, so any token the caller put in them is
        // replaced.
        return handler.getEntitlements(
            params = params.copy(npToken = session.nptoken)
        )
    }
}
