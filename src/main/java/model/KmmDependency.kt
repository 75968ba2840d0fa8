package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Dependency entity, based on the answer from another element.
 */
@Serializable
@SerialName("io.lorralor.sharedmodule.model.KmmDependency")
data class KmmDependency(
    val answerFrom: String? = null,
    val include: Boolean = false,
    val forceInclude: Boolean = false
)
