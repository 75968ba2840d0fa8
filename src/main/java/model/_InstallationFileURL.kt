/*
 * Serializable holder of optional iOS and Android URL strings, each defaulting to null.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("io.lorralor.sharedmodule.model._InstallationFileURL")
data class _InstallationFileURL(
    val ios: String? = null,
    val android: String? = null,
)
