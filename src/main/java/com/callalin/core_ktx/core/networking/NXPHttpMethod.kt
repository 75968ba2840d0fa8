/*
 * Lists the standard HTTP request methods as constants, one per verb.
 */
package com.callalin.core_ktx.core.networking

enum class NXPHttpMethod {
    GET,
    HEAD,
    POST,
    PUT,
    PATCH,
    DELETE,
    OPTIONS,
    CONNECT,
    TRACE,
}
