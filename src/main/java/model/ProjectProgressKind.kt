/*
 * Serializable progress kinds; each constant is written under the camelCase name in its
 * SerialName, not the constant's own name.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("io.lorralor.sharedmodule.model.ProjectProgressKind")
enum class ProjectProgressKind {
    @SerialName("notStarted") NOT_STARTED,
    @SerialName("nonAppTest") NON_APPTEST,
    @SerialName("daily") DAILY,
    @SerialName("total") TOTAL
}
