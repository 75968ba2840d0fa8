/*
 * Serializable bookmark linking an optional string, survey question and user; each field defaults
 * to null.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The fixed serial name keeps the encoded type name stable if the class is renamed.
 */
@Serializable
@SerialName("io.lorralor.sharedmodule.model.KmmBookmark")
data class KmmBookmark(
    val bookMarkString: String? = null,
    val surveyQuestion: KmmQuestion? = null,
    val user: KmmUser? = null,
) : ParseObject()
