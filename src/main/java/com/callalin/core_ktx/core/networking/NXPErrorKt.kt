/*
 * Builds NXPError values for three kinds of failure: I/O failures while connecting, responses that
 * cannot be parsed, and non-success HTTP statuses with no usable error body. Connection errors get
 * an errorText localized with the locale stored in the common preferences, while parse and status
 * errors carry fixed English text. The request-based overload of createConnectionError only
 * assembles the URL and delegates to the URL-based one.
 */
@file:JvmName("NXPErrorKt")

package com.callalin.core_ktx.core.networking

import com.callalin.core_ktx.core.utils.preference.NXPCommonPreferenceController as NXToyCommonPreferenceController
import com.callalin.core_ktx.core.NXPErrorCode
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.DefaultCategory
import com.callalin.core_ktx.core.networking.interfaces.NXPRequest
import com.callalin.core_ktx.core.networking.interfaces.NXPResponse
import com.callalin.core_ktx.core.networking.interfaces.assembledParameters
import com.callalin.core_ktx.core.utils.NXPNetworkUtil

import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

internal fun createConnectionError(nxpRequest: NXPRequest, e: IOException): NXPError {

    // The URL is a plain concatenation of base URL, path and assembled parameters, and it appears
    // only in the log line of the unclassified-exception branch.
    val url = nxpRequest.baseUrl + nxpRequest.path + nxpRequest.assembledParameters()
    return createConnectionError(url, e)
}

internal fun createConnectionError(requestUrl: String, e: IOException): NXPError {

    // Read once per call and passed to convertLocalizedErrorText, so every branch localizes its
    // errorText in the same way.
    val locale: String = NXToyCommonPreferenceController.getInstance().locale
    // Timeouts map to NETWORK_TIMEOUT, unknown hosts to NETWORK_UNAVAILABLE, connect failures to
    // NETWORK_CONNECTION_LOST, and any other IOException to UNKNOWN_ERROR.
    return when (e) {
        is SocketTimeoutException -> {
            val desc =
                "Catch Network time out, Please check your network environment. "
            ToyLog.d(message = desc)
            val code = NXPErrorCode.NETWORK_TIMEOUT
            NXPError(
                errorCode = code.code,
                errorText = NXPNetworkUtil.convertLocalizedErrorText(locale, code),
                errorDetail = "${NXPNetworkManager::class.java.simpleName} catch Network time out exception, " +
                        "Please check your network environment. : $e"
            )
        }
        is UnknownHostException -> {
            val desc =
                "Catch Network unavailable exception, Please check your network environment. "
            ToyLog.d(message = desc + e.message)
            val code = NXPErrorCode.NETWORK_UNAVAILABLE
            NXPError(
                errorCode = code.code,
                errorText = NXPNetworkUtil.convertLocalizedErrorText(locale, code),
                errorDetail = "${NXPNetworkManager::class.java.simpleName} catch unknown host exception, " +
                        "Please check your network environment. : ${e.message}"
            )
        }
        is ConnectException -> {
            val desc = "Catch Connect exception, Please check Toy Server environment. "
            ToyLog.d(message = desc + e.message)
            val code = NXPErrorCode.NETWORK_CONNECTION_LOST
            NXPError(
                errorCode = code.code,
                errorText = NXPNetworkUtil.convertLocalizedErrorText(locale, code),
                errorDetail = "${NXPNetworkManager::class.java.simpleName} catch Connection exception, " +
                        "Please check Toy Server environment.: $e"
            )
        }
        else -> {
            val desc = "catch exception, Please check environment."
            // Only this branch logs at error level and includes the request URL, because the
            // exception type alone does not classify the failure.
            val msg = "Fail to convert error response. UnknownError. request:" +
                    "$requestUrl, okHttpError:$e"
            ToyLog.e(DefaultCategory.COMMON, msg)
            val code = NXPErrorCode.UNKNOWN_ERROR
            // Only this branch fills underlyingError with the full stack trace; the field is
            // transient, so Gson leaves it out when serializing the error.
            NXPError(
                errorCode = code.code,
                errorText = NXPNetworkUtil.convertLocalizedErrorText(locale, code),
                errorDetail = "${NXPNetworkManager::class.java.simpleName} $desc: $e",
                underlyingError = e.stackTraceToString()
            )
        }
    }
}

/**
 * Used when a body cannot be turned into the requested type; the same message is logged and used
 * as errorText, with PARSE_ERR1 as the code and no detail.
 */
internal fun createParseError(responseType: Class<out NXPResponse>): NXPError {
    val msg = "Fail to convert response. Can not convert " +
            "response to '${responseType.simpleName}' class"
    ToyLog.e(DefaultCategory.COMMON, msg)
    return NXPError(
        errorCode = NXPErrorCode.PARSE_ERR1.code,
        errorText = msg
    )
}

internal fun getErrorCodeByHttpStatus(
    statusCode: Int, responseType: Class<out NXPResponse>
): NXPError {
    // Bounds are checked in ascending order, so each status falls into the first bound it is
    // below: 404 gives UNKNOWN_ERROR, 503 gives TOYSERVER_INTERNAL_SERVER_ERROR, and 600 or more
    // gives INVALID_ARGS.
    return when {
        // handleResponse calls this only for statuses outside 200..299, so from there this branch
        // sees only codes below 200, which are reported with the SUCCESS code.
        statusCode < 300 -> {
            val code = NXPErrorCode.SUCCESS
            val msg = "Need to redirection."
            NXPError(
                errorCode = code.code,
                errorText = msg,
                errorDetail = "Request success but need to redirection. Please check network manager"
            )
        }
        // Statuses from 300 to 399 are reported as needing additional action.
        statusCode < 400 -> {
            val code = NXPErrorCode.NEED_ADDITIONAL_ACTION
            val msg = "Need to additional action."
            NXPError(
                errorCode = code.code,
                errorText = msg,
                errorDetail = "Request success but need to additional action. " +
                        "Please check network manager"
            )
        }
        statusCode < 500 -> {
            val code = NXPErrorCode.UNKNOWN_ERROR
            val msg = "Unknown request type."
            NXPError(
                errorCode = code.code,
                errorText = msg,
                errorDetail = "${NXPNetworkManager::class.java.simpleName} can not make error result, " +
                        "due to unknown request type."
            )
        }
        statusCode < 600 -> {
            val code = NXPErrorCode.TOYSERVER_INTERNAL_SERVER_ERROR
            val msg = "Internal server error."
            NXPError(
                errorCode = code.code,
                errorText = msg,
                errorDetail = "Request success but toy internal server error. " +
                        "Please Check Toy server environment."
            )
        }
        else -> {
            val code = NXPErrorCode.INVALID_ARGS
            val msg = "${responseType.simpleName} Unknown error"
            NXPError(
                errorCode = code.code,
                errorText = msg,
                errorDetail = "Please Check toy's network manager"
            )
        }
    }
}
