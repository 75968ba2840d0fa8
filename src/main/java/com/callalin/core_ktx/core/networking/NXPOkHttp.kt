/*
 * Holds one shared OkHttp client for the networking layer. It is built lazily on the first read of
 * client and uses a shared dispatcher, a connection pool, fixed timeouts and a logging interceptor
 * that writes through ToyLog.
 */
package com.callalin.core_ktx.core.networking

import okhttp3.ConnectionPool
import okhttp3.Dispatcher
import okhttp3.OkHttpClient

import com.callalin.core_ktx.core.log.ToyLog

import java.util.concurrent.TimeUnit

import okhttp3.logging.HttpLoggingInterceptor

internal object NXPOkHttp {
    private val networkLogger: HttpLoggingInterceptor = HttpLoggingInterceptor(
        logger = HttpLoggingInterceptor.Logger { message ->
            ToyLog.dd(message = "### HttpLoggingInterceptor : $message")
        }
    ).apply {
        // BASIC logs only the request and response lines, not headers or bodies.
        level = HttpLoggingInterceptor.Level.BASIC
    }

    /**
     * Allows at most 64 concurrent asynchronous calls overall and 20 per host; further calls wait
     * in the queue.
     */
    private val dispatcher: Dispatcher = Dispatcher().apply {
        maxRequests = 64
        maxRequestsPerHost = 20
    }

    private val clientDelegate = lazy {
        OkHttpClient.Builder()
            .connectionPool(
                ConnectionPool(
                    maxIdleConnections = 10,
                    keepAliveDuration = 5L,
                    timeUnit = TimeUnit.MINUTES
                )
            )
            .dispatcher(dispatcher)
            .connectTimeout(timeout = 60, unit = TimeUnit.SECONDS)
            .readTimeout(timeout = 30, unit = TimeUnit.SECONDS)
            .addInterceptor(networkLogger)
            .retryOnConnectionFailure(false)
            .build()
    }

    val client: OkHttpClient
        get() = clientDelegate.value
}
