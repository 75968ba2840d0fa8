/*
 * Serializable wrapper whose only field, result, holds the login reply body.
 */
package app.cloud

import kotlinx.serialization.Serializable

@Serializable
data class LoginResponse(
    val result: LoginResponseResult
)
