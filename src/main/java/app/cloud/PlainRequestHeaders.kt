/*
 * Appends request headers in a fixed order: the optional user code and campaign id, then platform
 * system and version, then SDK headers, then every custom header from CloudClient. Append adds
 * values, so a repeated name keeps each value.
 */
package app.cloud

import io.ktor.http.HeadersBuilder
import io.lorralor.sharedmodule.Platform

class PlainRequestHeaders(private val userCode: String?) : (HeadersBuilder) -> Unit {
    override fun invoke(headers: HeadersBuilder) {
        userCode?.let {
            headers.append("user-code", it)
        }
        ToySdkConfig.campaignId?.let { campaignId ->
            headers.append("project-name", campaignId)
        }
        headers.append("app-system", Platform.system)
        headers.append("app-version", Platform.version)
        ToySdkConfig.setToySdkHeaders(headers)
        for (entity in CloudClient.customHeaders) {
            headers.append(entity.key, entity.value)
        }
    }
}
