package com.callalin.core_ktx.core.networking

/**
 * The result of a request: the parsed response, or the error.
 */
interface NXPNetworkCallback<T> {
    fun onSuccess(response: T)

    fun onFailure(error: NXPError)
}
