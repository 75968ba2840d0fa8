package com.callalin.datasdk.network

/**
 * The status code and body text of one HTTP response.
 */
class NPAResponse(private val statusCode: Int, private val body: String?) {

    fun getStatusCode(): Int {
        return statusCode
    }

    fun getBody(): String? {
        return body
    }
}
