package com.callalin.platform.stat

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

internal object DeviceUtil {
    /**
     * "wifi", "mobile" or "ethernet" by the active network's transport, Wi-Fi first when it has
     * several; "none" without a context, a network or one of those transports.
     */
    fun getNetworkType(context: Context?): String {
        val connectivityManager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return "none"
        val network = connectivityManager.activeNetwork ?: return "none"
        val capabilities = connectivityManager.getNetworkCapabilities(network) ?: return "none"

        return when {
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "wifi"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "mobile"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ethernet"
            else -> "none"
        }
    }
}
