/*
 * Builds an OkHttp client for one NXPRequest, with interceptors that log headers and add
 * game-session identifiers plus the request's own headers to every outgoing request. The
 * constructor takes the request so the header interceptor can read its headers when it runs.
 * build() turns the prepared builder into a client. The identifiers come from singletons each time
 * a request passes through, so they reflect state at send time.
 */
package com.callalin.core_ktx.core.networking

import com.callalin.core_ktx.core.android.NXPApplicationConfigManager
import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.networking.interfaces.NXPRequest
import com.callalin.platform.games.Games
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import java.util.concurrent.TimeUnit

class NXPOkHttpClient internal constructor(nxpRequest: NXPRequest) : OkHttpClient() {
    private val networkLogger = HttpLoggingInterceptor { message: String -> ToyLog.dd("NXPOkHttpClient HttpLoggingInterceptor : $message") }.apply {
        level = HttpLoggingInterceptor.Level.HEADERS
    }

    /**
     * Interceptors run in the order added, so the logger records the request before the identifier
     * headers below are attached; failed connections are not retried.
     */
    private val builder = newBuilder()
        .connectTimeout(60, TimeUnit.SECONDS)
        .retryOnConnectionFailure(false)
        .addInterceptor(networkLogger)
        .addInterceptor { chain: Interceptor.Chain ->
            val requestBuilder = chain.request().newBuilder()
            val games = Games.getInstance()
            val nxToySession = NXToySessionManager.getInstance()
            val authRequestCredential = nxToySession.authRequestCredential
            val applicationConfig = NXPApplicationConfigManager.getInstance()
            val serviceId = applicationConfig.serviceId
            requestBuilder.addHeader("gid", serviceId)
            // A null identifier is sent as an empty header value; the header is still added.
            requestBuilder.addHeader("guid", authRequestCredential.guid ?: "")
            requestBuilder.addHeader("gsid", games.nxcmdServerID ?: "")
            requestBuilder.addHeader("gcid", games.characterID ?: "")
            requestBuilder.addHeader("world_id", games.worldID ?: "")
            requestBuilder.addHeader("channel_id", games.channelID ?: "")

            // addHeader appends rather than replaces, so a key already set above ends up on two
            // header lines.
            nxpRequest.headers?.forEach { entry ->
                requestBuilder.addHeader(entry.key, entry.value.toString())
            }
            chain.proceed(requestBuilder.build())
        }

    /**
     * The client captures the request passed to the constructor, so it should serve only that
     * request.
     */
    internal fun build(): OkHttpClient = builder.build()

}
