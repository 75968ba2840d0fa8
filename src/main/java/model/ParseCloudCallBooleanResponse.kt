/*
 * Serializable wrapper decoding a response whose result field is a required boolean.
 */
package model

import kotlinx.serialization.Serializable

@Serializable
data class ParseCloudCallBooleanResponse(val result: Boolean)
