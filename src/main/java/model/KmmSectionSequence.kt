/*
 * Holds a section's id, item strings, condition and the strings sTrue and sFalse, all nullable
 * with null defaults.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("io.lorralor.sharedmodule.model.KmmSectionSequence")
data class KmmSectionSequence(
    val sectionId: String? = null,
    val items: MutableList<String>? = null,
    val condition: String? = null,
    val sTrue: String? = null,
    val sFalse: String? = null
)
