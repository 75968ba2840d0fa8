/*
 * Supplies one fetch of a polled response as a Result for NUIPollingHandler.
 */
package com.callalin.platform.ui.store.billing.delivery

import com.callalin.core_ktx.core.networking.rpcs.stamp.response.NXPStampResponseBase

internal interface NUIPollingRequestFetcher<T : NXPStampResponseBase> {
    suspend fun fetch(): Result<T>
}
